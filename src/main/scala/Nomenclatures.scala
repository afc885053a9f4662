/*
 * Serves Sandre nomenclatures. SandreController reads the sandre codes and the referential
 * versions kept in its own table, and many small controllers each return one field's list through
 * getList. Department use is found by crossing Sandre departments with the departments of cities.
 * LocationController asks an external geocoder for the coordinates of an address and blocks until
 * it answers.
 */
import city.controller.CityController
import fr.aquasys.daeau.JsonTable
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil._
import javax.inject.{Inject, Singleton}
import location.model.Location
import play.api.Configuration
import play.api.db.Database
import util.{BaseController, ErrorUtil}
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.ws.WSClient
import sandre.SandreController
import sandre.dao.ReferentialSandreCodeDao
import sandre.model.ReferentialSandreCode

import scala.concurrent.Await
import scala.concurrent.duration._

package sandre {
  /**
   * Sandre codes are the rows (field, code, name) of the nomenclatures; referential Sandre codes
   * tell the version of a referential and who synchronised it last.
   */
  @Singleton
  class SandreController @Inject()(implicit db: Database, logUtil: LogUtil, referentialSandreCodeDao: ReferentialSandreCodeDao)
    extends BaseController(referentialSandreCodeDao, ReferentialSandreCode.fieldReads) {
    /**
     * Keyed by field, so a lookup by key gives the first row of a field; code lookups filter on
     * field and code together.
     */
    val sandreCodes = new JsonTable[String, SandreCode](db, "sandre_code", "field")
    /**
     * Reads the data object and replaces its userName with the requesting user.
     */
    val dataWithUser = ((JsPath \ "data").read[ReferentialSandreCode] and userReads) ((data, user) => data.copy(userName = Some(user)))

    override protected def createRead: Reads[ReferentialSandreCode] = dataWithUser

    override protected def updateRead: Reads[ReferentialSandreCode] = dataWithUser

    /**
     * Every code of one field, in insert order; an unknown field gives an empty list.
     */
    def getList(field: String): String = Json.toJson(sandreCodes.find(Json.obj("field" -> field))).toString

    /**
     * Gives the first code row matching both field and code, or a 404 failure naming them.
     */
    def getCode(field: String, message: JsValue): String = read(message, codeReads)(code =>
      sandreCodes.find(Json.obj("field" -> field, "code" -> code)).headOption.fold(fail(404, s"$field $code not found"))(Json.toJson(_)))

    /**
     * getAll answers the sandre codes, so the referential rows of this controller's own table are
     * reached through super.getAll below.
     */
    override def getAll(message: JsValue): String = Json.toJson(sandreCodes.getAll).toString

    def getReferencialSandreCodes(message: JsValue): String = super.getAll(message)

    def getReferencialSandreCode(message: JsValue): String = get(message)

    def addSandre(message: JsValue): String = read(message, SandreCode.format)(code => Json.obj("insert" -> sandreCodes.insert(code)))

    def updateSandre(message: JsValue): String = read(message, SandreCode.format)(code =>
      sandreCodes.updateWhere(Json.obj("field" -> code.field, "code" -> code.code), code) match {
        case 0 => fail(404, s"${code.field} ${code.code} not found")
        case n => Json.obj("update" -> n)
      })

    /**
     * Create and update read the referential through dataWithUser, stamping the requesting user.
     */
    def addReferencialSandre(message: JsValue): String = create(message)

    def updateReferencialSandre(message: JsValue): String = update(message)
  }
}

package status {
  @Singleton
  class StatusController @Inject()(sandreController: SandreController) {
    /**
     * Each of these controllers answers one Sandre field's list and ignores the message.
     */
    def getStatus(message: JsValue): String = sandreController.getList("STATUS")
  }
}

package qualification {
  @Singleton
  class QualificationController @Inject()(sandreController: SandreController) {
    def getQualifications(message: JsValue): String = sandreController.getList("QUALIFICATION")
  }
}

package remark {
  @Singleton
  class RemarkController @Inject()(sandreController: SandreController) {
    def getRemarks(message: JsValue): String = sandreController.getList("REMARK")
  }
}

package altimetricSystem {
  @Singleton
  class AltimetricSystemController @Inject()(sandreController: SandreController) {
    def getProductionModes(message: JsValue): String = sandreController.getList("ALTIMETRIC_SYSTEM_PRODUCTION_MODE")

    def getNatures(message: JsValue): String = sandreController.getList("ALTIMETRIC_SYSTEM_NATURE")

    def getAltimetricSystem(message: JsValue): String = sandreController.getList("ALTIMETRIC_SYSTEM_ALTIMETRIC_SYSTEM")
  }
}

package landmark {
  @Singleton
  class LandmarkController @Inject()(sandreController: SandreController) {
    def getAll(message: JsValue): String = sandreController.getList("LANDMARK")
  }
}

package departments.controller {
  @Singleton
  class DepartmentController @Inject()(sandreController: SandreController, cityController: CityController) {
    def getAll(message: JsValue): String = sandreController.getList("DEPARTMENT")

    def getAllUsedDepartment(message: JsValue): String = {
      // Departments named by at least one city; cities without one add nothing.
      val used = cityController.table.getAll.flatMap(_.department).toSet
      // Keeps the Sandre departments whose code is in that set: cities in only two departments
      // give those two rows.
      Json.toJson(sandreController.sandreCodes.find(Json.obj("field" -> "DEPARTMENT")).filter(department => used(department.code))).toString
    }
  }
}

package typeStation {
  @Singleton
  class TypeStationController @Inject()(sandreController: SandreController) {
    def getQualitometerType(message: JsValue): String = sandreController.getList("STATION_QUALITOMETER_TYPE")

    def getPiezometerType(message: JsValue): String = sandreController.getList("STATION_PIEZOMETER_TYPE")
  }
}

package state {
  @Singleton
  class StateController @Inject()(sandreController: SandreController) {
    def getAll(message: JsValue): String = sandreController.getList("STATE")
  }
}

package quality.state {
  @Singleton
  class QualitometerQualityController @Inject()(sandreController: SandreController) {
    def getAll(message: JsValue): String = sandreController.getList("QUALITOMETER_QUALITY")
  }
}

package fieldMode {
  @Singleton
  class FieldModeController @Inject()(sandreController: SandreController) {
    def getAll(message: JsValue): String = sandreController.getList("FIELD_MODE")
  }
}

package qualitometerRepresentivness {
  @Singleton
  class QualitometerRepresentivnessController @Inject()(sandreController: SandreController) {
    def getAll(message: JsValue): String = sandreController.getList("QUALITOMETER_REPRESENTIVENESS")
  }
}

package her.controller {
  @Singleton
  class HERController @Inject()(sandreController: SandreController) {
    def getAll(message: JsValue): String = sandreController.getList("HER")
  }
}

package device {
  @Singleton
  class DeviceController @Inject()(sandreController: SandreController) {
    def getDevices(message: JsValue): String = sandreController.getList("DEVICE")

    /**
     * One device by the code read from the message, or 404.
     */
    def getDevice(message: JsValue): String = sandreController.getCode("DEVICE", message)
  }
}

package stationType {
  @Singleton
  class StationTypeController @Inject()(sandreController: SandreController) {
    def getStationTypes(message: JsValue): String = sandreController.getList("STATION_TYPE")
  }
}

package location.controller {
  @Singleton
  class LocationController @Inject()(implicit logUtil: LogUtil, ws: WSClient, config: Configuration) {
    // The geocoder answers the location of an address with its coordinates, or 404.
    def getLocationWithAdress(message: JsValue): String = message.validate(Location.formatLocation).fold(
      error => ErrorUtil.getJsonError(logUtil, "Can't read the address:\n" + JsError.toJson(error)),
      location => {
        // Requests the configured geocoder's /geocode with the address as query parameter and
        // blocks up to one minute; a slower answer makes Await.result throw a TimeoutException.
        val answer = Await.result(ws.url(config.get[String]("geocoder.url") + "/geocode")
          .withQueryStringParameters("address" -> location.address).get(), 1.minute)
        // A 200 answer must parse as a Location; any other status becomes a 404 error naming the
        // address.
        if (answer.status == 200) Json.toJson(answer.json.as(Location.formatLocation)).toString
        else ErrorUtil.getJsonError(logUtil, s"No location for ${location.address}", 404)
      })
  }
}
