/*
 * Handles JSON messages for agricultural tank types. Each method validates the message, calls the
 * tank DAO and returns its answer as a JSON string. Tank types are read and written with their
 * accessibilitesWrites formats. Invalid input is logged and answered with an error 400 object. A
 * get for an unknown id gives error 404.
 */
package agri

import com.google.inject.Inject
import fr.aquasys.daeau.agri_mobile.referencial.tank.{AgriTankDao, AgriTanksType, AgriTanksTypeInput}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.functional.syntax._
import play.api.libs.json.Json._
import play.api.libs.json._

class AgriculturalTanksTypeController @Inject()(implicit agriTanksTypesDao : AgriTankDao, logUtil: LogUtil) {

  /**
   * Expects a message shaped like {"tank": {...}, "user": "...", "id": 3}. The tuple order (tank,
   * user, id) must match the pattern in update.
   */
  val tankUpdateRead = (
    (JsPath \ "tank").read[AgriTanksType](AgriTanksType.accessibilitesWrites) and
      (JsPath \ "user").read[String] and
      (JsPath \ "id").read[Int]
    ).tupled

  /**
   * Same as the update read but without an id, because create sends back the id the DAO returns.
   */
  val tankCreateRead = (
      (JsPath \ "tank").read[AgriTanksTypeInput](AgriTanksTypeInput.accessibilitesWrites) and
      (JsPath \ "user").read[String]
    ).tupled

  def get(message : JsValue): String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      valid = { id: Int =>
        agriTanksTypesDao.getAgriTanksType(id) match {
          case Some(tanksType) => toJson(tanksType)(AgriTanksType.accessibilitesWrites).toString()
          case None =>
            logUtil.error("TanksType not found for id : " + id)
            obj("error" -> 404).toString()
        }
      },
      invalid = {
        error =>
          logUtil.error("Error validate Json to get tanksType with id :\n" + JsError.toJson(error).toString())
          obj("error" -> 400).toString()
      }
    )
  }

  def getAll(message : JsValue): String = {
    // Ignores the message and writes every tank type from the DAO as one JSON array.
    toJson(agriTanksTypesDao.getAllAgriTanksTypes)(Writes.traversableWrites(AgriTanksType.accessibilitesWrites)).toString()
  }

  def update(message :JsValue) : String = {
    message.validate[(AgriTanksType, String, Int)](tankUpdateRead).fold(
      valid = {
        // Returns the DAO's update result under the "update" key.
        case ( tanksType, user, id) => obj("update" -> agriTanksTypesDao.updateAgriTanksType(id, tanksType, user)).toString()
      },
      invalid = {
        error =>
          logUtil.error("Error validate Json to update tanksType :\n" + JsError.toJson(error).toString())
          obj("error" -> 400).toString()
      }
    )
  }

  def delete(message :JsValue) : String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      valid = { id: Int =>
        obj("delete" -> agriTanksTypesDao.deleteAgriTanksType(id)).toString()
      },
      invalid = {
        error =>
          logUtil.error("Error validate Json to delete tanksType :\n" + JsError.toJson(error).toString())
          obj("error" -> 400).toString()
      }
    )
  }

  def create(message :JsValue) : String = {
    message.validate[(AgriTanksTypeInput, String)](tankCreateRead).fold(
      valid = {
        // Returns the DAO's create result to the caller under the "id" key.
        case (tanksType, user) => obj("id" -> agriTanksTypesDao.createAgriTanksType(tanksType, user)).toString()
      },
      invalid = {
        error =>
          logUtil.error("Error validate Json to create tanksType :\n" + JsError.toJson(error).toString())
          obj("error" -> 400).toString()
      }
    )
  }

}
