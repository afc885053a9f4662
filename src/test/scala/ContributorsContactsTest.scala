/*
 * Drives the contributor, contact, contact group, watershed, city, network and location routes
 * through Service.call, comparing each JSON answer with the JSON expected. Tables are emptied and
 * their identities restarted before every test, so rows created in order get ids 1, 2, 3 and the
 * expectations can name them. Station links are written straight into station_link with
 * Service.insert, so the station queries can be checked without creating stations.
 */
import java.time.LocalDate

import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.libs.json._
import play.api.libs.json.Json.{arr, obj}
import Service._

class ContributorsContactsTest {
  @Before def clean(): Unit = reset()

  @Test def contributors(): Unit = {
    Seq("Water Corp" -> "123", "Lab" -> "456", "Water Lab" -> "789").foreach { case (name, siret) => call("CONTRIBUTOR_CREATE", obj("name" -> name, "siret" -> siret)) }
    // The search is expected to ignore case. "water" matches Water Corp and Water Lab, so count is
    // 2, and offset 1 skips the first of them, leaving only Water Lab (id 3).
    assertEquals(obj("count" -> 2, "data" -> arr(obj("name" -> "Water Lab", "siret" -> "789", "id" -> 3))),
      call("CONTRIBUTOR_TABLE_READ", obj("searchValue" -> "water", "offset" -> 1, "nbElements" -> 5)))
    assertEquals(obj("name" -> "Lab", "siret" -> "456", "id" -> 2), call("CONTRIBUTOR_READ_BY_SIRET", obj("siret" -> "456")))
    assertEquals(obj("name" -> "Water Corp", "siret" -> "123", "id" -> 1), call("CONTRIBUTOR_READ_ID", obj("id" -> 1)))
    assertEquals(JsNumber(3), call("CONTRIBUTOR_READ_MAX"))
    def link(referential: String, code: Int, stationType: String) = obj("referential" -> referential, "code" -> code, "stationType" -> stationType, "idStation" -> 10)
    // Station 10 links contributor 1 as piezometry, contributor 3 as pluviometry and producer 2 as
    // quality. Contributor 2's piezometry link goes to station 11, so it must not appear in the
    // per-station reads of station 10.
    insert("station_link", link("contributor", 1, "piezometry"), link("contributor", 3, "pluviometry"), link("producer", 2, "quality"),
      link("contributor", 2, "piezometry") + ("idStation" -> JsNumber(11)))
    assertEquals(Seq(1), ids("CONTRIBUTOR_PIEZOMETER_ALL_READ", obj("id" -> 10)))
    assertEquals(Seq(3), ids("CONTRIBUTOR_PLUVIOMETER_ALL_READ", obj("id" -> 10)))
    assertEquals(Nil, ids("CONTRIBUTOR_QUALITOMETER_ALL_READ", obj("id" -> 10)))
    // With no station given, piezometry links of any station count: contributor 1 on station 10
    // and contributor 2 on station 11.
    assertEquals(Seq(1, 2), ids("CONTRIBUTOR_PIEZO_TYPE_READ"))
    assertEquals(Seq(2), ids("CONTRIBUTOR_PRODUCER_ALL_READ"))
    assertEquals(Seq(1, 2, 3), ids("CONTRIBUTOR_ALL_READ", obj("user" -> "u")))
    assertEquals(obj("error" -> 400), call("CONTRIBUTOR_HYDROLOGICAL_ALL_READ", obj()))
  }

  @Test def contacts(): Unit = {
    call("CONTACT_CREATE", obj("name" -> "Ann", "identifiant" -> "ann"))
    call("CONTACT_CREATE", obj("name" -> "Bob"))
    assertEquals(obj("name" -> "Ann", "identifiant" -> "ann", "id" -> 1), call("CONTACT_IDENTIFIER_READ", obj("identifiant" -> "ann")))
    assertEquals(obj("count" -> 1, "data" -> arr(obj("name" -> "Bob", "id" -> 2))), call("CONTACT_TABLE_READ", obj("searchValue" -> "BO", "offset" -> 0, "nbElements" -> 9)))
  }

  @Test def contactGroups(): Unit = {
    def group(fields: (String, Json.JsValueWrapper)*) = obj("contactGroup" -> obj(fields: _*), "contacts" -> Seq(1, 2), "user" -> "u")
    assertEquals(obj("insert" -> 1, "id" -> 1), call("CONTACTGROUP_CREATE", group("name" -> "team")))
    // Contact 2 is a member of group 1, so its usage count is 1. After the update drops contact 1,
    // that contact counts 0, and once the group is deleted contact 2 also counts 0.
    assertEquals(obj("value" -> 1), call("CONTACT_COUNT_DELETE", obj("id" -> 2)))
    // The stored group then holds only contact 2, so the update rewrites the member list rather
    // than adding to it.
    assertEquals(obj("update" -> 1), call("CONTACTGROUP_UPDATE", group("id" -> 1, "name" -> "crew") + ("contacts" -> Json.toJson(Seq(2)))))
    val crew = obj("id" -> 1, "name" -> "crew", "contacts" -> Seq(2))
    assertEquals(crew, call("CONTACTGROUP_READ", group("id" -> 1)))
    assertEquals(arr(crew), call("CONTACTGROUP_ALL_READ"))
    assertEquals(obj("value" -> 0), call("CONTACT_COUNT_DELETE", obj("id" -> 1)))
    assertEquals(obj("error" -> 404), call("CONTACTGROUP_UPDATE", group("id" -> 9)))
    assertEquals(obj("delete" -> 1), call("CONTACTGROUP_DELETE", group("id" -> 1)))
    assertEquals(obj("error" -> 404), call("CONTACTGROUP_READ", group("id" -> 1)))
    assertEquals(obj("value" -> 0), call("CONTACT_COUNT_DELETE", obj("id" -> 2)))
  }

  @Test def watershedStations(): Unit = {
    insert("station_link", obj("referential" -> "watershed", "code" -> 5, "stationType" -> "piezometry", "idStation" -> 8))
    assertEquals(arr(obj("id" -> 8, "stationType" -> 1)), call("WATERSHED_STATIONS_READ", obj("id" -> 5)))
  }

  @Test def citiesCedexAndHistory(): Unit = {
    call("CITY_CREATE", obj("code" -> "33063", "cedex" -> "33077"))
    call("CITY_CREATE", obj("code" -> "33000"))
    assertEquals(arr(obj("code" -> "33063", "cedex" -> "33077")), call("CITY_CEDEX_ALL_READ"))
    call("CITY_REPLACE", obj("code" -> "33000", "newCode" -> "33063"))
    // Replacing a city code writes one history row with the old code, the new code and today's
    // date as an ISO string.
    assertEquals(arr(obj("oldCode" -> "33000", "newCode" -> "33063", "date" -> LocalDate.now.toString)), call("CITY_HISTO_ALL_READ"))
  }

  @Test def highestNetwork(): Unit = {
    Seq(4, 12, 7).foreach(code => call("NETWORK_CREATE", obj("code" -> code)))
    // The highest code is expected, not the last created: 12, although 7 came after it.
    assertEquals(JsNumber(12), call("NETWORK_READ_MAX"))
  }

  @Test def locationOfAnAddress(): Unit = {
    val address = "1 quai de la Douane, Bordeaux"
    // The coordinates come from ReferentialStub's geocode route on port 9911. An unknown address
    // gives 404 and a message with no address gives 400.
    assertEquals(obj("address" -> address, "x" -> -0.57, "y" -> 44.84), call("LOCATION_CREATE", obj("address" -> address)))
    assertEquals(obj("error" -> 404), call("LOCATION_CREATE", obj("address" -> "nowhere")))
    assertEquals(obj("error" -> 400), call("LOCATION_CREATE", obj()))
  }
}
