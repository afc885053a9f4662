package util

import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.api.RoutingStore.JOB_EXCHANGE
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.JsValue

/**
 * A job consumer: building it binds a queue to the job exchange with getRoutingKey() and hands each
 * message to execute.
 */
trait Model {
  val logUtil = new LogUtil

  def execute(routingKey: String, message: JsValue): Unit

  def getRoutingKey(): String

  RPC.consume(getRoutingKey(), JOB_EXCHANGE, "topic", Seq(getRoutingKey())) { (key, message) => execute(key, message); "" }
}

object ErrorUtil {
  def getJsonError(logUtil: LogUtil, message: String, code: Int = 400): String =
    fr.aquasys.rabbitmq.util.ErrorUtil.getJsonError(logUtil, message, code)
}
