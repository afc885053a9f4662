import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.libs.json.Json.{arr, obj}
import Service._

class JobsTest {
  @Before def clean(): Unit = reset()

  @Test def tankTypes(): Unit = {
    Seq("tank", "pool").foreach(name => call(AGRI_TANKS_TYPE_CREATE, obj("tank" -> obj("name" -> name), "user" -> "u")))
    assertEquals(obj("id" -> 3), call(AGRI_TANKS_TYPE_CREATE, obj("tank" -> obj(), "user" -> "u")))
    assertEquals(obj("update" -> 1), call(AGRI_TANKS_TYPE_UPDATE, obj("tank" -> obj("name" -> "basin"), "user" -> "u", "id" -> 1)))
    assertEquals(obj("id" -> 1, "name" -> "basin"), call(AGRI_TANKS_TYPE_READ, obj("id" -> 1)))
    assertEquals(obj("delete" -> 1), call(AGRI_TANKS_TYPE_DELETE, obj("id" -> 1)))
    assertEquals(arr(obj("id" -> 2, "name" -> "pool"), obj("id" -> 3)), call(AGRI_TANKS_TYPES_ALL_READ))
    assertEquals(obj("error" -> 404), call(AGRI_TANKS_TYPE_READ, obj("id" -> 1)))
    assertEquals(obj("error" -> 400), call(AGRI_TANKS_TYPE_UPDATE, obj("tank" -> obj(), "id" -> 2)))
  }

  @Test def resources(): Unit = {
    Seq("well", "spring").foreach(name => call(RESOURCE_CREATE, obj("resource" -> obj("name" -> name))))
    assertEquals(obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> 3), call(RESOURCE_CREATE, obj("resource" -> obj())))
    assertEquals(obj("update" -> 1, "insert" -> 0, "delete" -> 0), call(RESOURCE_UPDATE, obj("resource" -> obj("id" -> 2, "name" -> "source"), "user" -> "u")))
    assertEquals(obj("id" -> 2, "name" -> "source"), call(RESOURCE_READ, obj("id" -> "2")))
    assertEquals(obj("error" -> 404), call(RESOURCE_READ, obj("id" -> "4")))
    // An administrator sees every resource; another user, those of its module.
    insert("users", obj("login" -> "admin", "admin" -> true), obj("login" -> "bob"))
    insert("user_station", obj("login" -> "bob", "module" -> "AGRI", "id" -> 2), obj("login" -> "bob", "module" -> "SIG", "id" -> 1))
    def all(user: String) = call(RESOURCE_ALL_READ, obj("user" -> user, "module" -> "AGRI")).as[Seq[JsObject]].map(r => (r \ "id").as[Int])
    assertEquals(Seq(1, 2, 3), all("admin"))
    assertEquals(Seq(2), all("bob"))
    assertEquals(obj("error" -> 400), call(RESOURCE_ALL_READ, obj("user" -> "bob")))
    assertEquals(obj("value" -> 1), call(RESOURCE_COUNT_DELETE, obj("id" -> "2")))
    assertEquals(obj("update" -> 0, "insert" -> 0, "delete" -> 1), call(RESOURCE_DELETE, obj("id" -> "1")))
  }

  // Sent over RabbitMQ to the started application: the purge runs as a job on the job exchange.
  @Test def parameterPurge(): Unit = {
    Seq("P1", "P2", "P3").foreach(code => rabbit(PARAMETER_CREATE, obj("code" -> code)))
    insert("parameter_group_link", obj("groupCode" -> "G1", "parameterCode" -> "P2"))
    assertEquals(obj("purge" -> "started"), rabbit(PARAMETER_PURGE, obj("user" -> "admin")))
    val end = System.currentTimeMillis + 10000
    while (rabbit(PARAMETER_PURGE_IS_RUNNING, obj("user" -> "admin")) == JsTrue && System.currentTimeMillis < end) Thread.sleep(100)
    assertEquals(arr(obj("code" -> "P2")), rabbit(PARAMETER_ALL_READ, JsNull))
    assertEquals(obj("error" -> 400), rabbit(PARAMETER_PURGE, obj()))
  }
}
