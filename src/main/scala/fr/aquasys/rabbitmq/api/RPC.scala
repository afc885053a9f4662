/*
 * Connects the application to RabbitMQ through one connection, built from rabbitmq.uri on first
 * use and shared by every channel. consume binds a durable queue to an exchange and answers each
 * message, and publish sends a single message. The RPC trait calls initRPC while it is being
 * constructed and registers each route's handler under its routing key. Each body is parsed as
 * JSON and passed to the handler, and the answer goes to the message's replyTo queue.
 */
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client._
import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import play.api.libs.json.{JsValue, Json}

object RoutingStore {
  val RPC_EXCHANGE = "RPC_EXCHANGE"
  val JOB_EXCHANGE = "JOB_EXCHANGE"
}

/**
 * Building the implementing class opens its consumer: the queue of initRPC is bound to each routing
 * key, and each message is answered by the key's handler.
 */
trait RPC {
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  /**
   * This runs in the trait's initialiser, so initRPC must not rely on fields of the implementing
   * class, which are set only after the trait.
   */
  private val (queue, exchange, routes) = initRPC()
  /**
   * A routing key listed twice keeps its last handler.
   */
  private val handlers = routes.map(route => route._2 -> route._1).toMap
  RPC.consume(queue, exchange, "direct", handlers.keys.toSeq)((key, message) => handlers(key)(message))
}

object RPC {
  private val logUtil = new LogUtil
  lazy val connection: Connection = {
    val factory = new ConnectionFactory
    factory.setUri(ConfigFactory.load().getString("rabbitmq.uri"))
    factory.newConnection()
  }

  /**
   * Each message's answer goes to its replyTo with its correlation id; a handler that throws
   * answers error 500.
   */
  def consume(queue: String, exchange: String, exchangeType: String, keys: Seq[String])(handle: (String, JsValue) => String): Unit = {
    val channel = connection.createChannel()
    channel.exchangeDeclare(exchange, exchangeType, true)
    // The arguments mean durable, not exclusive, not auto-deleted and no extra arguments.
    channel.queueDeclare(queue, true, false, false, null)
    keys.foreach(channel.queueBind(queue, exchange, _))
    // Acknowledgement is manual: each delivery is acked only after its answer has been published.
    channel.basicConsume(queue, false, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val answer = try handle(envelope.getRoutingKey, Json.parse(body)) catch {
          case e: Exception => ErrorUtil.getJsonError(logUtil, s"${envelope.getRoutingKey} failed: $e", 500)
        }
        // Without a replyTo the answer is dropped, but the message is still acked.
        if (properties.getReplyTo != null) channel.basicPublish("", properties.getReplyTo,
          new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build, answer.getBytes("UTF-8"))
        channel.basicAck(envelope.getDeliveryTag, false)
      }
    })
  }

  def publish(exchange: String, key: String, message: JsValue): Unit = {
    val channel = connection.createChannel()
    channel.basicPublish(exchange, key, null, message.toString.getBytes("UTF-8"))
    channel.close()
  }
}
