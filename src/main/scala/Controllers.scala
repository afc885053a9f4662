/*
 * Referential controllers answering JSON messages with strings, each a singleton over a JsonTable
 * of jsonb documents found by containment. Most hand BaseController their table and a reader for
 * the key in a message. The UsedBy entries tell the table which rows of other tables name a key,
 * for its purge, replace and usage counts. Side tables (city history, selection parameters, group
 * members, culture family links) are written after the main row, with link replacing all rows of a
 * key. A parameter purge spans two calls: purge sets a flag and publishes a job, and executePurge
 * runs it and clears the flag.
 */
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean

import fr.aquasys.daeau.{JsonTable, UsedBy}
import fr.aquasys.daeau.referentials.activity.model.Activity
import fr.aquasys.daeau.referentials.agri.model.Usage
import fr.aquasys.daeau.referentials.aquifer.model.{Aquifer, AquiferInput}
import fr.aquasys.daeau.referentials.city.model.City
import fr.aquasys.daeau.referentials.contact.Contact
import fr.aquasys.daeau.referentials.contact.input.ContactTableInput
import fr.aquasys.daeau.referentials.contributor.model.{Contributor, ContributorTableInput}
import fr.aquasys.daeau.referentials.country.model.Country
import fr.aquasys.daeau.referentials.cultures.model.{Culture, CultureFamily}
import fr.aquasys.daeau.referentials.cultures.model.input.CultureInput
import fr.aquasys.daeau.referentials.drivingMode.model.ModesConduites
import fr.aquasys.daeau.referentials.fraction.model.Fraction
import fr.aquasys.daeau.referentials.hydroEntity.HydroEntity
import fr.aquasys.daeau.referentials.indicator.model.Indicateurs
import fr.aquasys.daeau.referentials.managementUnits.model.ManagementUnit
import fr.aquasys.daeau.referentials.methode.model.Method
import fr.aquasys.daeau.referentials.network.model.Network
import fr.aquasys.daeau.referentials.parameter.domain.Parameter
import fr.aquasys.daeau.referentials.parameter.model.SelectionWithParam
import fr.aquasys.daeau.referentials.rotationRule.model.ReglesRotation
import fr.aquasys.daeau.referentials.support.domain.Support
import fr.aquasys.daeau.referentials.taxon.model.Taxon
import fr.aquasys.daeau.referentials.watershed.model.Watershed
import fr.aquasys.daeau.referentials.zone.model.Zones
import fr.aquasys.daeau.station.links.evronix.StationEvronixDao
import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.api.RoutingStore.JOB_EXCHANGE
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting.PARAMETER_JOB_PURGE
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil._
import fr.aquasys.utils.StationTypeUtil._
import hydrographicEntity.model.HydrographicEntity
import javax.inject.{Inject, Singleton}
import play.api.db.Database
import util.BaseController
import play.api.libs.functional.syntax._
import play.api.libs.json._
import sandre.SandreController

package contributor.controller {
  /**
   * A contributor is keyed by id, yet it is used by station_link rows whose code holds that id,
   * under either the contributor or the producer referential, so usage counts, purge and replace
   * on this table look at both kinds of link.
   */
  @Singleton
  class ContributorController @Inject()(implicit db: Database, logUtil: LogUtil, sandreController: SandreController,
                                        stationEvronixDao: StationEvronixDao) extends BaseController(new JsonTable[Int, Contributor](db,
    "contributor", "id", UsedBy("station_link", "code", Json.obj("referential" -> "contributor")),
    UsedBy("station_link", "code", Json.obj("referential" -> "producer"))), Contributor.idRead, Contributor.replaceIdsRead) {
    val userRead = userReads

    /**
     * Lookups by code, id and siret each pair a reader of that field in the message with the
     * document field it is matched on.
     */
    override def get(message: JsValue): String = getBy(message, Contributor.codeRead, "code")

    def getWithId(message: JsValue): String = getBy(message, Contributor.idRead, "id")

    def getWithSiret(message: JsValue): String = getBy(message, Contributor.siretRead, "siret")

    def getContributorsTable(message: JsValue): String =
      // Pages through contributors with the search value, offset and page size read from the
      // message.
      read(message, ContributorTableInput.format)(input => getPage(input.searchValue, input.offset, input.nbElements))

    // The contributors named by the station links of the filter.
    private def linked(filter: JsObject, referential: String = "contributor") =
      // Adds the referential to the filter, takes every matching station link and looks each
      // link's code up as a contributor id; distinct keeps one copy, so a contributor linked to
      // three stations of the filter appears once, and a code with no contributor adds nothing.
      Json.toJson(stationEvronixDao.find(filter + ("referential" -> JsString(referential))).flatMap(link => table.find(Json.obj("id" -> link.code))).distinct)

    /**
     * The id read from the message is the station's id, matched on idStation together with the
     * station type.
     */
    private def ofStation(stationType: String, message: JsValue) =
      read(message, Contributor.idRead)(id => linked(Json.obj("stationType" -> stationType, "idStation" -> id)))

    def findQualitometerStationContributors(message: JsValue): String = ofStation(QUALITY, message)

    def findPiezometerStationContributors(message: JsValue): String = ofStation(PIEZOMETRY, message)

    def findPluviometerStationContributors(message: JsValue): String = ofStation(PLUVIOMETRY, message)

    def findHydrologicalStationContributors(message: JsValue): String = ofStation(HYDROMETRY, message)

    /**
     * Filters on the station type alone, so the message is not read and the contributors linked to
     * any piezometer station come back.
     */
    def findPiezoTypeContributors(message: JsValue): String = linked(Json.obj("stationType" -> PIEZOMETRY)).toString

    def findPluvioTypeContributors(message: JsValue): String = linked(Json.obj("stationType" -> PLUVIOMETRY)).toString

    /**
     * Statuses and domains are Sandre nomenclature lists, read by field from the sandre codes.
     */
    def getStatuts(message: JsValue): String = sandreController.getList("CONTRIBUTOR_STATUT")

    def getDomains(message: JsValue): String = sandreController.getList("CONTRIBUTOR_DOMAIN")

    /**
     * Takes no station type, so producers linked to stations of any type are returned.
     */
    def getProducers(message: JsValue): String = linked(Json.obj(), "producer").toString
  }
}

package city.controller {
  /**
   * Cities are keyed by code and used by contributors and contacts through their cityCode field.
   */
  @Singleton
  class CityController @Inject()(implicit db: Database, logUtil: LogUtil) extends BaseController(new JsonTable[String, City](db, "city", "code",
    UsedBy("contributor", "cityCode"), UsedBy("contact", "cityCode")), City.codeRead, City.replaceIdsRead) {
    /**
     * History rows keyed by the replaced code; a row records the old code, the new one and the day
     * of replacement.
     */
    val histo = new JsonTable[String, JsObject](db, "city_histo", "oldCode")

    def getCedex(message: JsValue): String =
      // Gives one {code, cedex} object per cedex value of each city, so a city with two values
      // yields two objects and a city with none yields nothing.
      Json.toJson(table.getAll.flatMap(city => city.cedex.map(cedex => Json.obj("code" -> city.code, "cedex" -> cedex)))).toString

    // A replaced city code stays in the history, with its new code and the day.
    override def replace(message: JsValue): String = {
      // The history row is inserted only when the message reads as a replacement pair, and before
      // super.replace runs, so it stays even when the replacement changes no usage.
      message.validate(City.replaceIdsRead).foreach { case (code, newCode) =>
        histo.insert(Json.obj("oldCode" -> code, "newCode" -> newCode, "date" -> LocalDate.now.toString))
      }
      super.replace(message)
    }

    /**
     * Lists the history rows in insert order, since the table is read ordered by its serial id.
     */
    def getCitiesHisto(message: JsValue): String = Json.toJson(histo.getAll).toString
  }
}

package watershed.controller {
  /**
   * Watersheds are keyed by id and used by station links under the watershed referential.
   */
  @Singleton
  class WatershedController @Inject()(implicit db: Database, logUtil: LogUtil, stationEvronixDao: StationEvronixDao) extends BaseController(new JsonTable[Int, Watershed](db,
    "watershed", "id", UsedBy("station_link", "code", Json.obj("referential" -> "watershed"))), Watershed.idRead, Watershed.replaceIdsRead) {
    def getStations(message: JsValue): String =
      // The id read from the message is passed as a JSON number, with the watershed referential,
      // to the station link lookup.
      read(message, Watershed.idRead)(id => Json.toJson(stationEvronixDao.getStations("watershed", JsNumber(id))))
  }
}

package hydrographicEntity.controller {
  @Singleton
  class HydrographicEntityController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, HydrographicEntity](db, "hydrographic_entity", "code"), HydrographicEntity.codeRead)
}

package support {
  @Singleton
  class SupportController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, Support](db, "support", "code"), Support.codeRead, Support.replaceCodeRead) {
    def getSupports(message: JsValue): String = getAll(message)

    def getSupport(message: JsValue): String = get(message)
  }
}

package parameter {
  /**
   * Parameters are keyed by code and used by group links and selection rows through their
   * parameterCode field; a purge keeps the parameters that either one names.
   */
  @Singleton
  class ParameterController @Inject()(implicit db: Database, logUtil: LogUtil, parameterGroupController: ParameterGroupController) extends BaseController(new JsonTable[String, Parameter](db,
    "parameter", "code", UsedBy("parameter_group_link", "parameterCode"), UsedBy("selection_parameter", "parameterCode")),
    Parameter.codeRead, Parameter.replaceCodeRead) {
    /**
     * Running flag set by purge and cleared by executePurge; an AtomicBoolean makes each write
     * visible to purgeIsRunning on any thread.
     */
    private val purgeRunning = new AtomicBoolean(false)

    def getParameters(message: JsValue): String = getAll(message)

    def getParameter(message: JsValue): String = get(message)

    /**
     * The purge runs as a job on the job exchange; it is running from this call until executePurge ends.
     */
    override def purge(message: JsValue): String = read(message, Parameter.userRead) { user =>
      // Set before the job is published, so a status call made as soon as purge answers already
      // reports a running purge.
      purgeRunning.set(true)
      RPC.publish(JOB_EXCHANGE, PARAMETER_JOB_PURGE, Json.obj("user" -> user))
      // Answers without waiting for the deletion.
      Json.obj("purge" -> "started")
    }

    def purgeIsRunning(message: JsValue): String = Json.toJson(purgeRunning.get).toString

    /**
     * Deletes the parameters that no group link or selection names and logs how many; the finally
     * clears the flag even when the deletion throws, so a failed purge does not keep reporting as
     * running.
     */
    def executePurge(message: JsValue): Unit = try {
      logUtil.info(s"Purge by ${message \ "user"}: ${table.purge()} parameters deleted")
    } finally purgeRunning.set(false)

    /**
     * Installation and calculated parameters are found by containment on their typeParam value.
     */
    def getInstallationParameters(message: JsValue): String = Json.toJson(table.find(Json.obj("typeParam" -> "INSTALLATION"))).toString

    def getCalculateParameter(message: JsValue): String = Json.toJson(table.find(Json.obj("typeParam" -> "CALCULATED"))).toString

    /**
     * Synchronises the parameter group table held by ParameterGroupController, not this
     * controller's parameter table.
     */
    def synchroniseGroup(message: JsValue): String = synchronise(message, parameterGroupController.groups)
  }

  /**
   * A selection of parameters: its rows {selectionId, parameterCode} count as usages of the parameters.
   */
  @Singleton
  class SelectionController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, SelectionWithParam](db, "selection", "id"), idReads) {
    /**
     * Rows {selectionId, parameterCode}, one per parameter of a selection, keyed by the
     * selection's id.
     */
    val parameters = new JsonTable[Int, JsObject](db, "selection_parameter", "selectionId")

    /**
     * Fills each selection's parameter list from its rows, in insert order; a selection without an
     * id is looked up under 0.
     */
    override def getAll(message: JsValue): String = Json.toJson(table.getAll.map(selection => selection.copy(parameters =
      parameters.find(parameters.key(selection.id.getOrElse(0))).map(parameter => (parameter \ "parameterCode").as[String])))).toString

    override def create(message: JsValue): String = read(message, SelectionWithParam.format) { selection =>
      // The codes are stripped before the document is stored, and create gives the new id, one
      // above the highest, which the rows then carry.
      val id = table.create(selection.copy(parameters = Nil))
      // Deletes any rows already under that id, then inserts one per code; an empty list leaves
      // the selection with none.
      parameters.link(id, "parameterCode", selection.parameters.map(JsString))
      Json.obj("insert" -> 1, "id" -> id)
    }
  }

  @Singleton
  class ParameterGroupController @Inject()(implicit db: Database, logUtil: LogUtil) {
    /**
     * Groups keyed by code and used by link rows through their groupCode field; keys are raw JSON
     * values, so a code may be a string or a number.
     */
    val groups = new JsonTable[JsValue, JsObject](db, "parameter_group", "code", UsedBy("parameter_group_link", "groupCode"))
    val links = new JsonTable[JsValue, JsObject](db, "parameter_group_link", "groupCode")

    def getAllParameterGroup(message: JsValue): String = Json.toJson(groups.getAll).toString

    def getAllParameterGroupLink(message: JsValue): String = Json.toJson(links.getAll).toString

    def getAllParameterGroupUsages(message: JsValue): String =
      // For each group, counts the link rows whose groupCode equals its code; a group with no link
      // gets 0.
      Json.toJson(groups.getAll.map(group => Json.obj("code" -> group("code"), "usages" -> groups.getCountDelete(group("code"))))).toString
  }
}

package unit {
  import unit.model.UnitInput

  @Singleton
  class UnitController @Inject()(implicit db: Database, logUtil: LogUtil) extends BaseController(
    new JsonTable[String, model.Unit](db, "unit", "code"), model.Unit.codeRead, model.Unit.replaceCodeRead) {
    /**
     * Update messages carry the unit in a unit field, not at the top level of the message.
     */
    override protected def updateRead: Reads[model.Unit] = UnitInput.readUpdateUnit

    def getUnits(message: JsValue): String = getAll(message)

    def getUnit(message: JsValue): String = get(message)
  }
}

package method {
  @Singleton
  class MethodController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, Method](db, "method", "code"), Method.codeRead, Method.replaceCodeRead) {
    def getMethods(message: JsValue): String = getAll(message)

    def getMethod(message: JsValue): String = get(message)
  }
}

package network {
  /**
   * Networks carry an integer key in their code field, used by station links under the network
   * referential.
   */
  @Singleton
  class NetworkController @Inject()(implicit db: Database, logUtil: LogUtil) extends BaseController(new JsonTable[Int, Network](db,
    "network", "code", UsedBy("station_link", "code", Json.obj("referential" -> "network"))), Network.codeRead, Network.replaceCodeRead) {
    def getNetworks(message: JsValue): String = getAll(message)

    def getNetwork(message: JsValue): String = get(message)

    def getMaxCode(message: JsValue): String = getMax(message)
  }
}

package fraction {
  @Singleton
  class FractionController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, Fraction](db, "fraction", "code"), Fraction.codeRead, Fraction.replaceCodeRead) {
    def getFractions(message: JsValue): String = getAll(message)

    def getFraction(message: JsValue): String = get(message)
  }
}

package contact.controller {
  /**
   * Contacts are keyed by id and used by group membership rows through contactId.
   */
  @Singleton
  class ContactController @Inject()(implicit db: Database, logUtil: LogUtil) extends BaseController(new JsonTable[Int, Contact](db,
    "contact", "id", UsedBy("contact_group_member", "contactId")), Contact.idRead, Contact.replaceIdsRead) {
    val identifiantRead = (JsPath \ "identifiant").read[String]

    /**
     * Finds a contact by the identifiant of the message, matched on the document's identifiant
     * field.
     */
    def getByIdentifier(message: JsValue): String = getBy(message, identifiantRead, "identifiant")

    def getContactsTable(message: JsValue): String =
      // Pages through contacts with the search value, offset and page size of the message.
      read(message, ContactTableInput.format)(input => getPage(input.searchValue, input.offset, input.nbElements))
  }

  /**
   * A group and its contacts, the rows {groupId, contactId} that count as usages of the contacts.
   */
  @Singleton
  class ContactGroupController @Inject()(implicit db: Database, logUtil: LogUtil) extends BaseController(
    new JsonTable[Int, JsObject](db, "contact_group", "id"), (JsPath \ "contactGroup" \ "id").read[Int]) {
    /**
     * Membership rows {groupId, contactId}, keyed by group id.
     */
    val members = new JsonTable[Int, JsObject](db, "contact_group_member", "groupId")
    /**
     * Reads the group object, its contact ids (an absent list meaning none) and the user, which
     * create and set ignore.
     */
    val contactGroupParamsUserReads =
      ((JsPath \ "contactGroup").read[JsObject] and (JsPath \ "contacts").readNullable[Seq[Int]].map(_.getOrElse(Nil)) and userReads).tupled

    /**
     * Adds a contacts array of the member ids to a group, in membership insert order.
     */
    private def withContacts(group: JsObject) = group + ("contacts" -> Json.toJson(members.find(Json.obj("groupId" -> group("id"))).map(_("contactId"))))

    def getTable(message: JsValue): String = Json.toJson(table.getAll.map(withContacts)).toString

    /**
     * An unknown id gives a 404 failure; a found group comes back with its contacts.
     */
    override def get(message: JsValue): String = read(message, keyRead)(id => table.get(id).fold(fail(404, s"$id not found"))(withContacts))

    override def create(message: JsValue): String = read(message, contactGroupParamsUserReads) { case (group, contacts, _) =>
      // create gives the group its id, one above the highest, and the members are linked under it.
      val id = table.create(group)
      members.link(id, "contactId", contacts.map(JsNumber(_)))
      Json.obj("insert" -> 1, "id" -> id)
    }

    def set(message: JsValue): String = read(message, contactGroupParamsUserReads) { case (group, contacts, _) =>
      // The group is matched by its id field; when no row has it, the 404 answer leaves the
      // membership rows untouched, otherwise they are replaced by the given contacts.
      table.update(group) match {
        case 0 => fail(404, s"${group \ "id"} not found")
        case n => members.link(group("id").as[Int], "contactId", contacts.map(JsNumber(_))); Json.obj("update" -> n)
      }
    }

    override def delete(message: JsValue): String = read(message, keyRead) { id =>
      // Member rows go first, and are deleted even when no group has that id; the answer counts
      // only the deleted group rows.
      members.delete(id)
      Json.obj("delete" -> table.delete(id))
    }
  }
}

package aquifer {
  /**
   * Aquifers are keyed by code, read from the message by the shared code reader, and used by
   * station links under the aquifer referential; create and update messages use AquiferInput's own
   * readers.
   */
  @Singleton
  class AquiferController @Inject()(implicit db: Database, logUtil: LogUtil) extends BaseController(new JsonTable[String, Aquifer](db,
    "aquifer", "code", UsedBy("station_link", "code", Json.obj("referential" -> "aquifer"))), codeReads, Aquifer.replaceCodeRead) {
    override protected def createRead: Reads[Aquifer] = AquiferInput.readAquifer

    override protected def updateRead: Reads[Aquifer] = AquiferInput.readUpdateAquifer

    def getAquifer(message: JsValue): String = get(message)
  }
}

package hydrologicalEntity.controller {
  /**
   * Used by station links under the hydrologicalEntity referential; natures, states, statuses,
   * structures and types are Sandre lists.
   */
  @Singleton
  class HydrologicalEntityController @Inject()(implicit db: Database, logUtil: LogUtil, sandreController: SandreController) extends BaseController(new JsonTable[String, HydroEntity](db,
    "hydrological_entity", "code", UsedBy("station_link", "code", Json.obj("referential" -> "hydrologicalEntity"))),
    HydroEntity.codeRead, HydroEntity.replaceCodeRead) {
    def getAllNatures(message: JsValue): String = sandreController.getList("HYDROLOGICAL_ENTITY_NATURE")

    def getAllStates(message: JsValue): String = sandreController.getList("HYDROLOGICAL_ENTITY_STATE")

    def getAllStatus(message: JsValue): String = sandreController.getList("HYDROLOGICAL_ENTITY_STATUS")

    def getAllStructures(message: JsValue): String = sandreController.getList("HYDROLOGICAL_ENTITY_STRUCTURE")

    def getAllTypes(message: JsValue): String = sandreController.getList("HYDROLOGICAL_ENTITY_TYPE")
  }
}

package taxon {
  @Singleton
  class TaxonController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, Taxon](db, "taxon", "code"), Taxon.readCode) {
    def count(message: JsValue): String = getCount(message)
  }
}

package cultures {
  /**
   * Cultures are keyed by id and used by family link rows through their cultureId field.
   */
  @Singleton
  class CulturesController @Inject()(implicit db: Database, logUtil: LogUtil) extends BaseController(
    new JsonTable[Int, Culture](db, "culture", "id", UsedBy("culture_family_link", "cultureId")), idReads) {
    /**
     * New cultures are read as CultureInput and built without an id, keeping only the name and
     * territory.
     */
    override protected def createRead: Reads[Culture] = implicitly[Reads[CultureInput]].map(input => Culture(None, input.name, input.territory))

    override def getAll(message: JsValue): String = getAllIn(message, Culture.idsRead)
  }

  @Singleton
  class CulturesFamilyController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, CultureFamily](db, "culture_family", "id"), idReads) {
    /**
     * Link rows {familyId, cultureId}, keyed by family id.
     */
    val cultures = new JsonTable[Int, JsObject](db, "culture_family_link", "familyId")
    val idAndCulturesIdsAndUser = ((JsPath \ "id").read[Int] and (JsPath \ "cultures").read[Seq[Int]] and userReads).tupled

    def updateFamilyCultures(message: JsValue): String = read(message, idAndCulturesIdsAndUser) { case (id, cultureIds, _) =>
      // Replaces a family's links with one per culture id and answers the count inserted: [3, 7]
      // gives 2, and an empty list removes all links and gives 0.
      Json.obj("update" -> cultures.link(id, "cultureId", cultureIds.map(JsNumber(_))))
    }
  }

  @Singleton
  class CulturesVentilationsController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, JsObject](db, "culture_ventilation", "id"), idReads) {
    val ventilationsRead = (JsPath \ "ventilations").read[Seq[JsObject]]

    /**
     * Each ventilation is inserted as sent, with no key assigned, and the answer sums the inserted
     * rows.
     */
    def createMultiple(message: JsValue): String = read(message, ventilationsRead)(ventilations => Json.obj("insert" -> ventilations.map(table.insert).sum))
  }
}

package activity {
  @Singleton
  class ActivityController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, Activity](db, "activity", "code"), codeReads)
}

package agri {
  @Singleton
  class AgriculturalUseController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, Usage](db, "agricultural_use", "id"), idReads)
}

package managementUnits {
  @Singleton
  class ManagementUnitsController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, ManagementUnit](db, "management_unit", "id"), idReads) {
    def getAllManagementUnits(message: JsValue): String = getAll(message)

    def getManagementUnit(message: JsValue): String = get(message)

    def updateManagementUnit(message: JsValue): String = update(message)

    def createManagementUnit(message: JsValue): String = create(message)
  }
}

package zones {
  @Singleton
  class ZonesController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, Zones](db, "zone", "id"), Zones.idRead) {
    override def getAll(message: JsValue): String = getAllIn(message, Zones.idsRead)
  }
}

package drivingMode {
  @Singleton
  class ModesConduitesController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, ModesConduites](db, "mode_conduite", "id"), ModesConduites.idRead) {
    override def getAll(message: JsValue): String = getAllIn(message, ModesConduites.idsRead)

    /**
     * Parents are the driving modes without a parent.
     */
    def getParents(message: JsValue): String = Json.toJson(table.getAll.filter(_.parent.isEmpty)).toString
  }
}

package rotationRule {
  /**
   * Both rotation rule controllers share the model and key reader, each over its own table.
   */
  @Singleton
  class ReglesRotationABController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, ReglesRotation](db, "regles_rotation_ab", "id"), ReglesRotation.idRead)

  @Singleton
  class ReglesRotationEcoController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, ReglesRotation](db, "regles_rotation_eco", "id"), ReglesRotation.idRead)
}

package indicator {
  @Singleton
  class IndicateursController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[Int, Indicateurs](db, "indicateurs", "id"), Indicateurs.idRead) {
    def getByMatrice(message: JsValue): String = findBy(message, "matrice")
  }
}

package country.controller {
  @Singleton
  class CountryController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, Country](db, "country", "code"), codeReads) {
    val codeRead = codeReads

    def getByCode(message: JsValue): String = get(message)
  }
}

package globalParameters {
  /**
   * Global parameters {parameter, value, login}, keyed by the parameter's name.
   */
  @Singleton
  class GlobalParametersController @Inject()(implicit db: Database, logUtil: LogUtil)
    extends BaseController(new JsonTable[String, JsObject](db, "global_parameter", "parameter"), (JsPath \ "parameter").read[String]) {
    val readParameter = keyRead
    /**
     * Builds the stored document from the parameter name, its optional value and the requesting
     * user as login.
     */
    val readParameterUser = (readParameter and (JsPath \ "value").readNullable[JsValue] and userReads) ((parameter, value, user) =>
      Json.obj("parameter" -> parameter, "value" -> value, "login" -> user))

    /**
     * Create and update both store the requesting user's login with the value.
     */
    override protected def createRead: Reads[JsObject] = readParameterUser

    override protected def updateRead: Reads[JsObject] = readParameterUser

    /**
     * Returns only the parameters whose login is the requesting user.
     */
    override def getAll(message: JsValue): String = read(message, userReads)(user => Json.toJson(table.find(Json.obj("login" -> user))))
  }
}
