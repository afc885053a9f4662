package evronix

import javax.inject.{Inject, Singleton}

import fr.aquasys.daeau.quality.domain.output.StationOutput._
import fr.aquasys.daeau.referentials.evronix.domain.EvronixInput
import fr.aquasys.daeau.referentials.evronix.domain.EvronixInput._
import fr.aquasys.daeau.referentials.evronix.domain.EvroNixSandre.evroNixFormat
import fr.aquasys.daeau.referentials.evronix.itf.EvronixDao
import fr.aquasys.daeau.referentials.evronix.model.Evronix
import fr.aquasys.daeau.referentials.evronix.model.Evronix._
import fr.aquasys.daeau.referentials.evronix.domain.EvroNixSandre
import fr.aquasys.daeau.station.links.evronix.StationEvronixDao
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.StationTypeUtil
import play.api.libs.json.{JsError, JsString, JsSuccess, JsValue, Json}
import play.api.libs.ws.WSClient
import sandre.dao.ReferentialSandreCodeDao
import sandre.model.ReferentialSandreCode._
import play.api.Configuration
import scala.concurrent.duration._
import util.ErrorUtil.getJsonError

import scala.concurrent.Await

/**
 * Every handler takes the JSON message and returns a JSON string; failures come back as {"error":
 * code} rather than as exceptions.
 */
@Singleton
class EvronixController @Inject()(implicit evronixDao: EvronixDao, ws: WSClient,
                                    logUtil: LogUtil, stationEvronixDao: StationEvronixDao,
                                    referentialSandreCodeDao: ReferentialSandreCodeDao, config: Configuration) {

  /**
    * Get all evronix in database
    * @return : all evronix in database
    */
  def getAllEvronix(message: JsValue): String = Json.toJson(evronixDao.getAll).toString

  /**
    * Get one evronix by code
    * @param message json with code
    * @return : Evronix if code is found, else error 204
    */
  def getEvronix(message: JsValue) : String = {
    message.validate(codeReads).fold(
      error => {
        logUtil.error("Can't get units :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      evronixCode => evronixDao.get(evronixCode) match {
        case Some(evronix) =>
          logUtil.info("Return method " + evronix.code)
          Json.toJson(evronix).toString
        case None =>
          logUtil.info("Method not found " + evronixCode)
          Json.obj("error" -> 204).toString
      }
    )
  }

  /**
    * Get the quality, piezometry and hydrometry stations linked to a evronix code
    * @param message json with evronix code
    * @return stations list, else error 404
    */
  def getStations(message: JsValue) : String = {
    message.validate(codeReads) match {
      case JsSuccess(evronixCode, _) =>
        Json.toJson(stationEvronixDao.getStations("evronix", JsString(evronixCode))).toString()
      case e: JsError =>
        logUtil.info("Bad request : " + JsError.toJson(e).toString())
        Json.obj("error" -> 404).toString
    }
  }

  /**
    * Get the number of evronix in database
    * @return : number of evronix
    */
  def getCount(message: JsValue): String = Json.toJson(evronixDao.getCount).toString()

  /**
    * Create one evronix in database
    * @param message json with all evronix information must create
    * @return json with number of create evronix, 1 else error message
    *         HTTP error 409 : evronix already exists
    */
  def create(message: JsValue) : String = {
    message.validate[EvronixInput] match {
      case JsSuccess(evronixInput, _) =>
        // The converted model is used only for its code; the DAO creates from the raw input.
        val evronix = toEvronix(evronixInput)
        // Checked first so that an existing code answers 409 instead of reaching create.
        evronixDao.get(evronix.code) match {
          case None =>
            evronixDao.create(evronixInput) match {
              case (code, result) if evronix.code == code =>
                logUtil.info("Create evronix " + evronix.code)
                Json.obj("update" -> 0, "insert" -> result, "delete" -> 0).toString
            }

          case Some(_) =>
            logUtil.error("Evronix already exist for code : " + evronix.code)
            Json.obj("error" -> 409).toString
        }
      case e: JsError =>
        logUtil.info("Bad request : " + JsError.toJson(e).toString())
        Json.obj("error" -> 404).toString
    }
  }

  /**
    * Update evronix if exists for this code
    * @param message json with evronix information must update
    * @return json with number of update evronix, 1 else error message
    *         HTTP error 404 : evronix not found
    */
  def update(message: JsValue) : String = {
    message.validate[(String, Evronix)].fold(
      error => {
        logUtil.error("Can't get evronix :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      evronixValidate => evronixDao.get(evronixValidate._1) match {
          case Some(_) =>
            Json.obj("update" -> evronixDao.update(evronixValidate._2), "insert" -> 0).toString

          case None =>
            Json.obj("error" -> 404).toString
        }
    )
  }

  /**
    * Delete one evronix in database
    * @param message json with evronix code must delete
    * @return json with number of delete evronix, 1 else error message
    */
  def delete(message: JsValue) : String = {
    message.validate(codeRead).fold(
      error => {
        logUtil.error("Error validate Json to get evronix : \n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {
        // No existence check is made, so an unknown code answers with whatever count the DAO
        // returns.
        Json.obj("update" -> 0, "insert" -> 0, "delete" -> evronixDao.delete(validate)).toString
      }
    )
  }

  /**
    * Number of evronix will delete if evronix code is delete
    * @param message json with evronix code
    * @return number of evronix will delete
    */
  def getCountDelete(message: JsValue) : String = {
    message.validate(codeRead).fold(
      error => {
        logUtil.error("Error validate Json to get evronix : \n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {
        Json.obj("value" -> evronixDao.getCountDelete(validate)).toString
      }
    )
  }

  /**
    * delete evronix where not used in system
    * @param message empty
    * @return number of evronix delete
    */
  def purge(message: JsValue) : String = Json.obj("purge" -> evronixDao.purge()).toString

  /**
    * Replace this evronix code in all systems by other evronix code
    * @param message json with two evronix code
    *                first is code to replace
    *                second is new code use in system
    * @return number of line update, 0 else error message
    */
  def replace(message: JsValue) : String = {
    message.validate[(String, String)].fold(
      error => {
        logUtil.error("Error validate Json to replace evronix : \n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val code = validate._1
        val newCode = validate._2

        // Returns only the DAO's count of updated lines; insert and delete are always 0.
        Json.obj("update" -> evronixDao.replace(code, newCode), "insert" -> 0, "delete" -> 0).toString
      }
    )
  }

  /**
    * Synchronise the evronix referential with the remote referential service
    * @param message json with referential field, user and optional insert-and-update flag
    * @return number of updated and inserted evronix, else error message
    */
  def synchronise(message: JsValue) : String = {
    // Expects a tuple of the referential field, the user name and an optional insert-and-update
    // flag.
    message.validate[(String, String, Option[Boolean])].fold(
      _ => getJsonError(logUtil, "Can't get user for update evronix referential", 400),
      params => {
        val field = params._1
        val user = params._2
        // A missing flag is treated as false.
        val insertandupdate = params._3.getOrElse(false)
        try {
          // Yields exactly one entry per stored evronix, in the same order. A null or blank
          // code, a non-200 status or an unparseable body each leave the default EvroNixSandre()
          // in its slot.
          val tabWMResult : Seq[EvroNixSandre] = evronixDao.getAll.map(wm => {
              var sandre: EvroNixSandre = EvroNixSandre()
              if (wm.code != null && wm.code.trim.length > 0) {
                val url = config.get[String]("referential.url") + "/data/referential/evronix?code=" + wm.code
                // Each code blocks for up to five minutes, one after another, so 20 codes can take
                // up to 100 minutes. A timeout throws and ends the whole synchronisation with a
                // 500.
                val res = Await.result(ws.url(url).withHeaders("Authorization" -> "AUTHORIZATION_PLACEHOLDER")
                  .withRequestTimeout(5.minutes).get(), 5.minutes)
                if (res.status == 200) {
                  res.json.validate[EvroNixSandre].fold(
                    errors => {
                      logUtil.error("Errors: " + JsError.toJson(errors).toString())
                      sandre
                    },
                    validate => {
                      sandre = validate
                      sandre
                    }
                  )
                }
              }
              sandre
            }
          )

          // The referential record is looked up before synchro runs, so an unknown field writes
          // nothing and answers 400.
          referentialSandreCodeDao.stamp(field, user)(evronixDao.synchro(tabWMResult, insertandupdate)) match {
            case Some(result) => Json.obj("update" -> result._1, "insert" -> result._2).toString
            case None => Json.obj("error" -> 400).toString
          }
        } catch {
          // Catches failures from the remote calls, JSON handling and DAO writes alike, logging
          // the full stack trace before answering 500.
          case e: Exception =>
            logUtil.error(s"${e.getMessage}:\n${e.getStackTrace.mkString("\n")}")
            Json.obj("error" -> 500).toString
        }
      }
    )
  }
}
