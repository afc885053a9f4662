/*
 * Routes referential job messages by routing key: a parameter purge goes to the parameter
 * controller's purge, and any other key is only logged.
 */
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import javax.inject.{Inject, Singleton}

import parameter.ParameterController
import play.api.libs.json.JsValue
import util.Model

@Singleton
class ReferencialJobController @Inject()(implicit parameterController: ParameterController) extends Model {

  override def execute(routingKey: String, message: JsValue): Unit = routingKey match {
    case PARAMETER_JOB_PURGE => parameterController.executePurge(message)
    case _ => logUtil.info(s"Bad routing key => $routingKey")
  }

  /**
   * Subscribes this handler to the referential job topic.
   */
  override def getRoutingKey(): String = REFERENCIAL_JOB_TOPIC
}
