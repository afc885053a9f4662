/*
 * Exercises the evronix referential, its states and station links, its synchronisation with the
 * remote referential, and the tank type, resource and parameter purge routes, addressed by the
 * ReferencialRouting keys. Most calls go straight to the handler map through Service.call.
 * parameterPurge goes over RabbitMQ with Service.rabbit and polls until the purge job ends. Tables
 * are emptied before each test, so created rows get ids from 1.
 */
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import fr.aquasys.utils.StationTypeUtil._
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.libs.json.Json.{arr, obj}
import Service._

class JobsTest {
  @Before def clean(): Unit = reset()

  val lake = obj("code" -> "E1", "name" -> "Lake")
  val e1 = obj("code" -> "E1")

  /**
   * Builds a station_link row tying a station id to an evronix code. The extra x field is expected
   * to come back in the station reads.
   */
  def link(stationType: String, id: Int, code: String = "E1") =
    obj("referential" -> "evronix", "code" -> code, "stationType" -> stationType, "idStation" -> id, "x" -> 1.5)

  @Test def evronixReferential(): Unit = {
    assertEquals(obj("update" -> 0, "insert" -> 1, "delete" -> 0), call(EVRONIX_CREATE, lake))
    // Errors come back as an {"error": status} object. A duplicate create gives 409, a create
    // without a code 404, an unknown code on read 204, and a read without a code 400.
    assertEquals(obj("error" -> 409), call(EVRONIX_CREATE, lake))
    assertEquals(obj("error" -> 404), call(EVRONIX_CREATE, obj()))
    assertEquals(obj("error" -> 204), call(EVRONIX_READ, obj("code" -> "E9")))
    assertEquals(obj("error" -> 400), call(EVRONIX_READ, obj()))
    val pond = obj("code" -> "E1", "name" -> "Pond")
    // The new record travels under "evronix", while the top-level code picks the row to change.
    assertEquals(obj("update" -> 1, "insert" -> 0), call(EVRONIX_UPDATE, obj("code" -> "E1", "evronix" -> pond)))
    assertEquals(obj("error" -> 404), call(EVRONIX_UPDATE, obj("code" -> "E9", "evronix" -> pond)))
    assertEquals(pond, call(EVRONIX_READ, e1))
    call(EVRONIX_CREATE, obj("code" -> "E2"))
    assertEquals(arr(pond, obj("code" -> "E2")), call(EVRONIX_ALL_READ))
    assertEquals(JsNumber(2), call(EVRONIX_COUNT))
    // Usages of E1: a station link and a state.
    insert("station_link", link(QUALITY, 7))
    call(EVRONIX_STATES_CREATE, obj("code" -> "E1", "state" -> 2))
    assertEquals(obj("value" -> 2), call(EVRONIX_COUNT_DELETE, e1))
    // E2 has no usage, so the purge removes only it. The replace then moves E1's two usages to E2,
    // and deleting E1 leaves the count at 0.
    assertEquals(obj("purge" -> 1), call(EVRONIX_PURGE))
    assertEquals(obj("update" -> 2, "insert" -> 0, "delete" -> 0), call(EVRONIX_REPLACE, obj("code" -> "E1", "newCode" -> "E2")))
    assertEquals(obj("error" -> 400), call(EVRONIX_REPLACE, e1))
    assertEquals(obj("update" -> 0, "insert" -> 0, "delete" -> 1), call(EVRONIX_DELETE, e1))
    assertEquals(JsNumber(0), call(EVRONIX_COUNT))
  }

  @Test def stationsOfAnEvronix(): Unit = {
    insert("station_link", link(HYDROMETRY, 4), link(PIEZOMETRY, 2), link(QUALITY, 3), link(QUALITY, 9, "E2"))
    def station(id: Int, stationType: Int) = obj("id" -> id, "stationType" -> stationType, "x" -> 1.5)
    // Only links to E1 come back; station 9 of E2 is left out. Each station carries its
    // stationType as a number (quality 3, piezometry 1, hydrometry 4 here) and the x of its link,
    // in the order the assertion fixes.
    assertEquals(arr(station(3, 3), station(2, 1), station(4, 4)), call(EVRONIX_STATIONS_READ, e1))
    assertEquals(obj("error" -> 404), call(EVRONIX_STATIONS_READ, obj()))
  }

  @Test def synchroniseWithTheReferential(): Unit = {
    call(EVRONIX_CREATE, lake)
    call(EVRONIX_CREATE, obj("code" -> "E3"))
    val message = obj("field" -> "EVRONIX", "user" -> "admin")
    // There is no referential_sandre_code row for EVRONIX yet, so the synchronisation is refused
    // with 400 and E1 keeps its local name.
    assertEquals(obj("error" -> 400), call(REFERENTIAL_SYNCHRONISE_EVRONIX, message + ("insertAndUpdate" -> JsTrue)))
    assertEquals(lake, call(EVRONIX_READ, e1))
    insert("referential_sandre_code", obj("field" -> "EVRONIX"))
    // Without insertAndUpdate nothing is written. With it, E1 takes its name from the referential
    // file served on port 9911, and E3 is kept as it was.
    assertEquals(obj("update" -> 0, "insert" -> 0), call(REFERENTIAL_SYNCHRONISE_EVRONIX, message))
    assertEquals(obj("update" -> 1, "insert" -> 0), call(REFERENTIAL_SYNCHRONISE_EVRONIX, message + ("insertAndUpdate" -> JsTrue)))
    assertEquals(arr(obj("code" -> "E1", "name" -> "Lake of the referential"), obj("code" -> "E3")), call(EVRONIX_ALL_READ))
    // The synchronisation stamps the EVRONIX row with a version and the user named in the message.
    val stamp = call(REFERENCIAL_SANDRE_CODE, obj("field" -> "EVRONIX"))
    assertEquals(Seq("3.1", "admin"), Seq("version", "userName").map(field => (stamp \ field).as[String]))
  }

  @Test def evronixStates(): Unit = {
    // A state is keyed by code plus a numeric state, so 2.5 works as a key. The delete must send
    // the same number; the string "2.5" is refused with 400.
    val state = obj("code" -> "E1", "state" -> 2.5, "name" -> "good")
    assertEquals(obj("insert" -> 1), call(EVRONIX_STATES_CREATE, state))
    call(EVRONIX_STATES_CREATE, obj("code" -> "E2", "state" -> 1))
    val bad = state + ("name" -> JsString("bad"))
    assertEquals(obj("update" -> 1), call(EVRONIX_STATES_UPDATE, bad))
    assertEquals(arr(bad), call(EVRONIX_STATES_READ, e1))
    assertEquals(obj("delete" -> 1), call(EVRONIX_STATES_DELETE, obj("code" -> "E1", "state" -> 2.5)))
    assertEquals(arr(), call(EVRONIX_STATES_READ, e1))
    assertEquals(obj("error" -> 400), call(EVRONIX_STATES_DELETE, obj("code" -> "E1", "state" -> "2.5")))
  }

  @Test def tankTypes(): Unit = {
    Seq("tank", "pool").foreach(name => call(AGRI_TANKS_TYPE_CREATE, obj("tank" -> obj("name" -> name), "user" -> "u")))
    // Tank types get ids 1, 2 and 3 in order. The one created with no fields is still stored, and
    // it is listed without a name key.
    assertEquals(obj("id" -> 3), call(AGRI_TANKS_TYPE_CREATE, obj("tank" -> obj(), "user" -> "u")))
    // The id to update sits beside the tank, not inside it. Without a user, the update is refused
    // with 400.
    assertEquals(obj("update" -> 1), call(AGRI_TANKS_TYPE_UPDATE, obj("tank" -> obj("name" -> "basin"), "user" -> "u", "id" -> 1)))
    assertEquals(obj("id" -> 1, "name" -> "basin"), call(AGRI_TANKS_TYPE_READ, obj("id" -> 1)))
    assertEquals(obj("delete" -> 1), call(AGRI_TANKS_TYPE_DELETE, obj("id" -> 1)))
    assertEquals(arr(obj("id" -> 2, "name" -> "pool"), obj("id" -> 3)), call(AGRI_TANKS_TYPES_ALL_READ))
    assertEquals(obj("error" -> 404), call(AGRI_TANKS_TYPE_READ, obj("id" -> 1)))
    assertEquals(obj("error" -> 400), call(AGRI_TANKS_TYPE_UPDATE, obj("tank" -> obj(), "id" -> 2)))
  }

  @Test def resources(): Unit = {
    Seq("well", "spring").foreach(name => call(RESOURCE_CREATE, obj("resource" -> obj("name" -> name))))
    // The create answers with the id it gave, 3 for the third resource. The update takes the id
    // inside the resource object, and the read takes it as a string.
    assertEquals(obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> 3), call(RESOURCE_CREATE, obj("resource" -> obj())))
    assertEquals(obj("update" -> 1, "insert" -> 0, "delete" -> 0), call(RESOURCE_UPDATE, obj("resource" -> obj("id" -> 2, "name" -> "source"), "user" -> "u")))
    assertEquals(obj("id" -> 2, "name" -> "source"), call(RESOURCE_READ, obj("id" -> "2")))
    assertEquals(obj("error" -> 404), call(RESOURCE_READ, obj("id" -> "4")))
    // An administrator sees every resource; another user, those of its module.
    insert("users", obj("login" -> "admin", "admin" -> true), obj("login" -> "bob"))
    // Bob is bound to resource 2 in AGRI and resource 1 in SIG, so an AGRI listing for him holds
    // only resource 2.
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
    // P2 belongs to group G1, so the purge keeps it and removes P1 and P3.
    insert("parameter_group_link", obj("groupCode" -> "G1", "parameterCode" -> "P2"))
    assertEquals(obj("purge" -> "started"), rabbit(PARAMETER_PURGE, obj("user" -> "admin")))
    // The purge answers "started" at once. The loop then polls PARAMETER_PURGE_IS_RUNNING every
    // 100 ms, for at most 10 seconds, before the list is read.
    val end = System.currentTimeMillis + 10000
    while (rabbit(PARAMETER_PURGE_IS_RUNNING, obj("user" -> "admin")) == JsTrue && System.currentTimeMillis < end) Thread.sleep(100)
    assertEquals(arr(obj("code" -> "P2")), rabbit(PARAMETER_ALL_READ, JsNull))
    assertEquals(obj("error" -> 400), rabbit(PARAMETER_PURGE, obj()))
  }
}
