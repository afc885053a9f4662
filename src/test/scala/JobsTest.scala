import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.{Before, Test}
import play.api.libs.json._
import Service._

class AgriTanksTypeTest {
  @Before def clean(): Unit = reset()

  @Test def tankTypes(): Unit = {
    assertEquals(Json.obj("id" -> 1), call(AGRI_TANKS_TYPE_CREATE, Json.obj("tank" -> Json.obj("name" -> "tank"), "user" -> "u")))
    assertEquals(Json.obj("id" -> 2), call(AGRI_TANKS_TYPE_CREATE, Json.obj("tank" -> Json.obj("name" -> "pool"), "user" -> "u")))
    assertEquals(Json.obj("update" -> 1), call(AGRI_TANKS_TYPE_UPDATE, Json.obj("tank" -> Json.obj("name" -> "basin"), "user" -> "u", "id" -> 1)))
    assertEquals(Json.obj("id" -> 1, "name" -> "basin"), call(AGRI_TANKS_TYPE_READ, Json.obj("id" -> 1)))
    assertEquals(Json.obj("delete" -> 1), call(AGRI_TANKS_TYPE_DELETE, Json.obj("id" -> 1)))
    assertEquals(Json.arr(Json.obj("id" -> 2, "name" -> "pool")), call(AGRI_TANKS_TYPES_ALL_READ))
    assertEquals(Json.obj("error" -> 404), call(AGRI_TANKS_TYPE_READ, Json.obj("id" -> 1)))
    assertEquals(Json.obj("error" -> 400), call(AGRI_TANKS_TYPE_READ, Json.obj("id" -> "1")))
    assertEquals(Json.obj("error" -> 400), call(AGRI_TANKS_TYPE_UPDATE, Json.obj("tank" -> Json.obj(), "id" -> 2)))
    assertEquals(Json.obj("error" -> 400), call(AGRI_TANKS_TYPE_CREATE, Json.obj("tank" -> Json.obj())))
  }
}

class ResourceTest {
  @Before def clean(): Unit = reset()

  @Test def resources(): Unit = {
    val created = Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0)
    assertEquals(created + ("id" -> JsNumber(1)), call(RESOURCE_CREATE, Json.obj("resource" -> Json.obj("name" -> "well"))))
    assertEquals(created + ("id" -> JsNumber(2)), call(RESOURCE_CREATE, Json.obj("resource" -> Json.obj("name" -> "spring"))))
    assertEquals(Json.obj("error" -> 400), call(RESOURCE_CREATE, Json.obj()))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      call(RESOURCE_UPDATE, Json.obj("resource" -> Json.obj("id" -> 2, "name" -> "source"), "user" -> "u")))
    assertEquals(Json.obj("id" -> 2, "name" -> "source"), call(RESOURCE_READ, Json.obj("id" -> "2")))
    assertEquals(Json.obj("error" -> 404), call(RESOURCE_READ, Json.obj("id" -> "3")))

    // Only an administrator sees every resource; another user sees those of its module.
    insert("users", Json.obj("login" -> "admin", "admin" -> true), Json.obj("login" -> "bob", "admin" -> false))
    insert("user_station", Json.obj("login" -> "bob", "module" -> "AGRI", "id" -> 2), Json.obj("login" -> "bob", "module" -> "QUALITY", "id" -> 1))
    def all(user: String) = call(RESOURCE_ALL_READ, Json.obj("user" -> user, "module" -> "AGRI")).as[Seq[JsObject]].map(r => (r \ "id").as[Int])
    assertEquals(Seq(1, 2), all("admin"))
    assertEquals(Seq(2), all("bob"))
    assertEquals(Json.obj("error" -> 400), call(RESOURCE_ALL_READ, Json.obj("user" -> "bob")))
    assertEquals(Json.obj("value" -> 1), call(RESOURCE_COUNT_DELETE, Json.obj("id" -> "2")))
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), call(RESOURCE_DELETE, Json.obj("id" -> "1")))
    assertEquals(Seq(2), all("admin"))
  }
}

class ParameterPurgeTest {
  @Before def clean(): Unit = reset()

  // Sent over RabbitMQ to the started application: the purge runs as a job on the job exchange.
  @Test def purgeJob(): Unit = {
    Seq("P1", "P2", "P3").foreach(code => rabbit(PARAMETER_CREATE, Json.obj("code" -> code)))
    insert("parameter_group_link", Json.obj("groupId" -> 1, "parameterCode" -> "P2"))
    assertEquals(Json.obj("purge" -> "started"), rabbit(PARAMETER_PURGE, Json.obj("user" -> "admin")))
    val end = System.currentTimeMillis + 10000
    while (rabbit(PARAMETER_PURGE_IS_RUNNING, Json.obj("user" -> "admin")) == JsTrue && System.currentTimeMillis < end) Thread.sleep(100)
    assertEquals(JsFalse, rabbit(PARAMETER_PURGE_IS_RUNNING, Json.obj("user" -> "admin")))
    assertEquals(Json.arr(Json.obj("code" -> "P2")), rabbit(PARAMETER_ALL_READ, JsNull))
    assertEquals(Json.obj("error" -> 400), rabbit(PARAMETER_PURGE, Json.obj()))
  }
}
