/*
 * Handles JSON messages for evronix states: each public method validates the incoming JsValue,
 * passes the parsed input to EvronixStateDao and returns a JSON string. When validation fails the
 * DAO is not called, and the error JSON built by ErrorUtil with status 400 is returned instead. On
 * success the DAO result is wrapped under a key naming the operation.
 */
package evronix

import javax.inject.Inject

import fr.aquasys.daeau.referentials.evronix.itf.EvronixStateDao
import fr.aquasys.daeau.referentials.evronix.model.EvronixState
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, JsValue, Json, Reads}
import fr.aquasys.utils.CommonReadUtil._

class EvronixStateController @Inject()(implicit logUtil: LogUtil,
                                           evronixStateDao: EvronixStateDao) {
  def getStates(message: JsValue): String = {
    // The code is extracted with codeReads from CommonReadUtil, and the DAO's list of states is
    // serialised as returned.
    message.validate[String](codeReads).fold(
      invalid = error => ErrorUtil.getJsonError(logUtil, "Can't get evronix code", 400),
      valid = {
        code =>
          Json.toJson(evronixStateDao.getStates(code)).toString()
      }
    )
  }

  def update(message: JsValue): String = {
    message.validate[EvronixState].fold(
      invalid = error => ErrorUtil.getJsonError(logUtil, "Can't validate state input", 400),
      valid = { state => Json.obj("update" -> evronixStateDao.update(state)).toString() }
    )
  }

  def create(message: JsValue) = {
    message.validate[EvronixState].fold(
      invalid = error => ErrorUtil.getJsonError(logUtil, "Can't validate state input", 400),
      valid = { state => Json.obj("insert" -> evronixStateDao.create(state)).toString()}
    )
  }

  /**
   * This is implicit so that validate[(String, Double)] in delete finds it. For example,
   * {"code":"A1","state":2} yields ("A1", 2.0), while a missing or mistyped field fails
   * validation.
   */
  implicit val deleteReads: Reads[(String, Double)] = (
    (JsPath \ "code").read[String] and
    (JsPath \ "state").read[Double]
  ).tupled

  def delete(message: JsValue) = {
    message.validate[(String, Double)].fold(
      invalid = error => ErrorUtil.getJsonError(logUtil, "Can't validate delete input", 400),
      valid = {
        case (code, state) => Json.obj("delete" -> evronixStateDao.delete(code, state)).toString()
      }
    )
  }
}
