/*
 * Builds the application once for all tests and gives them ways to drive it. call runs a route's
 * handler straight from the map that ReferencialController.initRPC registers, and rabbit sends the
 * message over RabbitMQ. insert writes rows directly into a table, and reset empties all tables.
 * The first use of app recreates the public schema and starts ReferentialStub on port 9911, where
 * both referential.url and geocoder.url point.
 */
import java.sql.DriverManager
import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import com.typesafe.config.ConfigFactory
import fr.aquasys.daeau.JsonTable
import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json._

// The application as Module builds it, on a fresh schema, beside the stand-ins on port 9911.
object Service {
  lazy val app = {
    val config = ConfigFactory.load()
    val c = DriverManager.getConnection(config.getString("db.default.url"), config.getString("db.default.username"), config.getString("db.default.password"))
    try c.createStatement.execute("drop schema public cascade; create schema public") finally c.close()
    ReferentialStub.start(9911, getClass.getResource("/referential.json").getPath)
    new GuiceApplicationBuilder().configure("referential.url" -> "http://localhost:9911", "geocoder.url" -> "http://localhost:9911").build()
  }
  lazy val db = app.injector.instanceOf[Database]
  /**
   * initRPC's third element is turned from (handler, key) pairs into a key-to-handler map. An
   * unknown key makes call throw NoSuchElementException.
   */
  lazy val routes = app.injector.instanceOf[ReferencialController].initRPC()._3.map(route => route._2 -> route._1).toMap

  def call(key: String, message: JsValue = JsNull): JsValue = Json.parse(routes(key)(message))

  def ids(route: String, message: JsValue = JsNull): Seq[Int] = call(route, message).as[Seq[JsObject]].map(_("id").as[Int])

  def insert(table: String, docs: JsObject*): Unit = docs.foreach(new JsonTable[Int, JsObject](db, table, "id").insert)

  /**
   * Truncating with restart identity makes ids start at 1 in every test. The play_evolutions table
   * is left untouched.
   */
  def reset(): Unit = db.withConnection(_.createStatement.execute("do $$ declare t text; begin for t in select tablename from pg_tables " +
    "where schemaname = 'public' and tablename <> 'play_evolutions' loop execute 'truncate ' || t || ' restart identity'; end loop; end $$"))

  // The answer to a message sent as a user sends it: on RPC_EXCHANGE, with RabbitMQ's direct reply-to.
  def rabbit(key: String, message: JsValue): JsValue = {
    val channel = RPC.connection.createChannel()
    val answers = new ArrayBlockingQueue[String](1)
    // The consumer on the reply-to pseudo-queue is registered before publishing, as RabbitMQ's
    // direct reply-to requires. The one-slot queue keeps the first answer, and poll waits up to 20
    // seconds for it.
    channel.basicConsume("amq.rabbitmq.reply-to", true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit =
        answers.offer(new String(body, "UTF-8"))
    })
    channel.basicPublish(RPC_EXCHANGE, key, new AMQP.BasicProperties.Builder().replyTo("amq.rabbitmq.reply-to").correlationId("1").build,
      message.toString.getBytes("UTF-8"))
    try Json.parse(answers.poll(20, TimeUnit.SECONDS)) finally channel.close()
  }
}
