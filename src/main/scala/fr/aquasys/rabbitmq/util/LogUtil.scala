/*
 * Logs through Play's Logger and turns an error into the JSON answer {"error": code} after logging
 * its message.
 */
package fr.aquasys.rabbitmq.util

import play.api.Logger
import play.api.libs.json.Json

class LogUtil {
  def info(message: String): Unit = Logger.info(message)

  def error(message: String): Unit = Logger.error(message)
}

object ErrorUtil {
  /**
   * Logs the message and answers {"error": code}.
   */
  def getJsonError(logUtil: LogUtil, message: String, code: Int): String = {
    logUtil.error(message)
    Json.obj("error" -> code).toString
  }
}
