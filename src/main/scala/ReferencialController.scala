/*
 * Registers the remote procedure handlers of the referential service. One class gathers the
 * controllers for each kind of reference data, such as contributors, cities, watersheds,
 * parameters, units, cultures, zones and resources, and maps their methods to routing keys.
 * Through the RPC supertype, initRPC returns the referential queue name, the exchange and a list
 * of triples. Each triple pairs a handler from JsValue to String with its routing key and an
 * optional runtime class taken from a model companion, a Reads or a Format. The injector supplies
 * every controller at construction, and because initRPC is a def, it builds the table again on
 * each call.
 */
import activity.ActivityController
import agri.{AgriculturalTanksTypeController, AgriculturalUseController}
import altimetricSystem.AltimetricSystemController
import aquifer.AquiferController
import city.controller.CityController
import city.model.CityFile
import contact.controller.{ContactController, ContactGroupController}
import contributor.controller.ContributorController
import country.controller.CountryController
import cultures.{CulturesController, CulturesFamilyController, CulturesVentilationsController}
import departments.controller.DepartmentController
import device.DeviceController
import device.model.Device
import drivingMode.ModesConduitesController
import fieldMode.FieldModeController
import fr.aquasys.daeau.agri_mobile.referencial.tank.{AgriTanksType, AgriTanksTypeInput}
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
import fr.aquasys.daeau.referentials.resource.domain.ResourceInput
import fr.aquasys.daeau.referentials.rotationRule.model.ReglesRotation
import fr.aquasys.daeau.referentials.sandreCode.model.SandreCode
import fr.aquasys.daeau.referentials.support.domain.Support
import fr.aquasys.daeau.referentials.taxon.model.Taxon
import fr.aquasys.daeau.referentials.evronix.domain.EvronixInput
import fr.aquasys.daeau.referentials.evronix.model.{Evronix, EvronixState}
import fr.aquasys.daeau.referentials.watershed.model.Watershed
import fr.aquasys.daeau.referentials.zone.model.Zones
import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import fr.aquasys.rabbitmq.api.constant.ReferencialRouting._
import fr.aquasys.utils.CommonReadUtil
import fraction.FractionController
import globalParameters.GlobalParametersController
import her.controller.HERController
import hydrographicEntity.controller.HydrographicEntityController
import hydrographicEntity.model.HydrographicEntity
import hydrologicalEntity.controller.HydrologicalEntityController
import indicator.IndicateursController
import javax.inject.{Inject, Singleton}
import landmark.LandmarkController
import location.controller.LocationController
import location.model.Location
import managementUnits.ManagementUnitsController
import method.MethodController
import network.NetworkController
import parameter.{ParameterController, ParameterGroupController, SelectionController}
import parameter.model.ParameterFile
import play.api.libs.json.JsValue
import qualification.QualificationController
import qualitometerRepresentivness.QualitometerRepresentivnessController
import quality.state.QualitometerQualityController
import remark.RemarkController
import resource.controller.ResourceController
import rotationRule.{ReglesRotationABController, ReglesRotationEcoController}
import sandre.SandreController
import sandre.model.ReferentialSandreCode
import state.StateController
import stationType.StationTypeController
import status.StatusController
import support.SupportController
import taxon.TaxonController
import typeStation.TypeStationController
import unit.UnitController
import unit.model.UnitInput
import evronix.{EvronixController, EvronixStateController}
import watershed.controller.WatershedController
import watershed.model.WatershedFile
import zones.ZonesController

import scala.concurrent.ExecutionContext

/**
 * Singleton makes the injector build one instance, so every consumer shares the same handler
 * table. The Inject constructor takes every controller as a parameter, so serving a new
 * referential means adding a parameter here and its entries in initRPC. Because the parameter list
 * opens with implicit, every controller is also an implicit value inside the class body, alongside
 * the implicit ExecutionContext declared below.
 */
@Singleton
class ReferencialController @Inject()(implicit contributorController: ContributorController, cityController: CityController,
                                      watershedController: WatershedController,
                                      hydrographicEntityController: HydrographicEntityController, supportController: SupportController,
                                      parameterController: ParameterController, unitController: UnitController,
                                      methodController: MethodController, networkController: NetworkController,
                                      statusController: StatusController, qualificationController: QualificationController,
                                      remarkController: RemarkController, fractionController: FractionController,
                                      contactController: ContactController, contactGroupController: ContactGroupController,
                                      altimetricSystemController: AltimetricSystemController, landmarkController: LandmarkController,
                                      departmentController: DepartmentController, typeStationController: TypeStationController,
                                      aquiferController: AquiferController, stateController: StateController, sandreController: SandreController,
                                      qualitometerQualityController: QualitometerQualityController, fieldModeController: FieldModeController,
                                      hydrologicalEntityController: HydrologicalEntityController,
                                      qualitometerRepresentivnessController: QualitometerRepresentivnessController,
                                      herController: HERController, evronixController: EvronixController,
                                      evronixStateController: EvronixStateController, deviceController: DeviceController,
                                      stationTypeController: StationTypeController, parameterGroupController: ParameterGroupController,
                                      taxonController: TaxonController, culturesController: CulturesController,
                                      culturesVentilationsController: CulturesVentilationsController,
                                      culturesFamilyController: CulturesFamilyController, activityController: ActivityController,
                                      agriculturalUseController: AgriculturalUseController,
                                      agriculturalTanksTypeController: AgriculturalTanksTypeController,
                                      managementUnitsController: ManagementUnitsController, modesConduitesController: ModesConduitesController,
                                      zonesController: ZonesController, reglesRotationABController: ReglesRotationABController,
                                      reglesRotationEcoController: ReglesRotationEcoController, indicateursController: IndicateursController,
                                      selectionController: SelectionController, countryController: CountryController,
                                      globalParametersController: GlobalParametersController,
                                      resourceController: ResourceController,
                                      locationController: LocationController
                                     )
  extends RPC {

  /**
   * This is Play's default execution context, made implicit for the class body. Any Future or
   * implicit-context call written here runs on the application's shared pool rather than a
   * dedicated one, so blocking work scheduled through it shares threads with the rest of the
   * application. It is not one of the injected parameters and is taken from a static Play import.
   */
  implicit val context: ExecutionContext = play.api.libs.concurrent.Execution.Implicits.defaultContext

  /**
   * In the CULTURE_DELETE and CULTURE_FAMILY_DELETE entries, Seq(Int) is a one-element Seq holding
   * the Int companion object. The class passed there is the runtime class of that Seq and says
   * nothing about its element type. Zones, ModesConduites and Indicateurs instead pass the class
   * of their own seqIdRead value.
   */
  override def initRPC(): (String, String, Seq[(JsValue => String,  String, Option[Class[_]])]) = {
    (REFERENTIAL_RPC, RPC_EXCHANGE, Seq(
      // CONTRIBUTOR
      (contributorController.get, CONTRIBUTOR_READ, Some(Contributor.codeRead.getClass)),
      (contributorController.getContributorsTable, CONTRIBUTOR_TABLE_READ, Some(ContributorTableInput.getClass)),
      (contributorController.getWithSiret, CONTRIBUTOR_READ_BY_SIRET, Some(Contributor.siretRead.getClass)),
      (contributorController.getMax, CONTRIBUTOR_READ_MAX, None),
      (contributorController.getCount, CONTRIBUTOR_COUNT, None),
      (contributorController.getWithId, CONTRIBUTOR_READ_ID, Some(Contributor.idRead.getClass)),
      (contributorController.update, CONTRIBUTOR_UPDATE, Some(Contributor.getClass)),
      (contributorController.create, CONTRIBUTOR_CREATE, Some(Contributor.getClass)),
      (contributorController.synchronise, REFERENTIAL_SYNCHRONISE_INTERVENANT, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (contributorController.getCountDelete, CONTRIBUTOR_COUNT_DELETE, Some(Contributor.idRead.getClass)),
      (contributorController.delete, CONTRIBUTOR_DELETE, Some(Contributor.getClass)),
      (contributorController.purge, CONTRIBUTOR_PURGE, None),
      (contributorController.replace, CONTRIBUTOR_REPLACE, Some(Contributor.replaceIdsRead.getClass)),
      (contributorController.findQualitometerStationContributors, CONTRIBUTOR_QUALITOMETER_ALL_READ, Some(Contributor.idRead.getClass)),
      (contributorController.findPiezometerStationContributors, CONTRIBUTOR_PIEZOMETER_ALL_READ, Some(Contributor.idRead.getClass)),
      (contributorController.findPluviometerStationContributors, CONTRIBUTOR_PLUVIOMETER_ALL_READ, Some(Contributor.idRead.getClass)),
      (contributorController.findHydrologicalStationContributors, CONTRIBUTOR_HYDROLOGICAL_ALL_READ, Some(Contributor.idRead.getClass)),
      (contributorController.getAll, CONTRIBUTOR_ALL_READ, Some(contributorController.userRead.getClass)),
      (contributorController.findPiezoTypeContributors, CONTRIBUTOR_PIEZO_TYPE_READ, None),
      (contributorController.findPluvioTypeContributors, CONTRIBUTOR_PLUVIO_TYPE_READ, None),
      (contributorController.getStatuts, CONTRIBUTOR_STATUT_ALL_READ, None),
      (contributorController.getDomains, CONTRIBUTOR_DOMAIN_ALL_READ, None),
      (contributorController.getProducers, CONTRIBUTOR_PRODUCER_ALL_READ, None),
      // CITY
      (cityController.get, CITY_READ, Some(City.codeRead.getClass)),
      (cityController.getAll, CITY_ALL_READ, None),
      (cityController.getCount, CITY_COUNT, None),
      (cityController.getCedex, CITY_CEDEX_ALL_READ, None),
      (cityController.update, CITY_UPDATE, Some(City.getClass)),
      (cityController.getCountDelete, CITY_COUNT_DELETE, Some(City.codeRead.getClass)),
      (cityController.delete, CITY_DELETE, Some(City.getClass)),
      (cityController.purge, CITY_PURGE, None),
      (cityController.replace, CITY_REPLACE, Some(City.replaceIdsRead.getClass)),
      (cityController.create, CITY_CREATE, Some(City.getClass)),
      (cityController.synchronise, REFERENTIAL_SYNCHRONISE_CITY, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (cityController.getCitiesHisto, CITY_HISTO_ALL_READ, None),
      (cityController.uploadCSV, CITY_IMPORT_CSV, Some(CityFile.getClass)),
      (cityController.uploadXML, CITY_IMPORT_XML, Some(CityFile.getClass)),
      // WATERSHED
      (watershedController.get, WATERSHED_READ, Some(Watershed.idRead.getClass)),
      (watershedController.getStations, WATERSHED_STATIONS_READ, Some(Watershed.idRead.getClass)),
      (watershedController.getAll, WATERSHED_ALL_READ, None),
      (watershedController.getCount, WATERSHED_COUNT, None),
      (watershedController.create, WATERSHED_CREATE, Some(Watershed.getClass)),
      (watershedController.getCountDelete, WATERSHED_COUNT_DELETE, Some(Watershed.idRead.getClass)),
      (watershedController.update, WATERSHED_UPDATE, Some(Watershed.getClass)),
      (watershedController.delete, WATERSHED_DELETE, Some(Watershed.getClass)),
      (watershedController.purge, WATERSHED_PURGE, None),
      (watershedController.replace, WATERSHED_REPLACE, Some(Watershed.replaceIdsRead.getClass)),
      (watershedController.synchronise, REFERENTIAL_SYNCHRONISE_BASSINDCE, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (watershedController.uploadCSV, WATERSHED_IMPORT_CSV, Some(WatershedFile.getClass)),
      (watershedController.uploadXML, WATERSHED_IMPORT_XML, Some(WatershedFile.getClass)),
      // HYDROGRAPHIC ENTITY
      (hydrographicEntityController.get, HYDROGRAPHIC_ENTITY_READ, Some(HydrographicEntity.codeRead.getClass)),
      (hydrographicEntityController.getAll, HYDROGRAPHIC_ENTITY_ALL_READ, None),
      // SUPPORT
      (supportController.getSupports, SUPPORT_ALL_READ, None),
      (supportController.getCount, SUPPORT_COUNT, None),
      (supportController.getSupport, SUPPORT_READ, Some(Support.codeRead.getClass)),
      (supportController.synchronise, REFERENTIAL_SYNCHRONISE_SUPPORT, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (supportController.create, SUPPORT_CREATE, Some(Support.getClass)),
      (supportController.getCountDelete, SUPPORT_COUNT_DELETE, Some(Support.codeRead.getClass)),
      (supportController.update, SUPPORT_UPDATE, Some(Support.getClass)),
      (supportController.delete, SUPPORT_DELETE, Some(Support.getClass)),
      (supportController.purge, SUPPORT_PURGE, None),
      (supportController.replace, SUPPORT_REPLACE, Some(Support.replaceCodeRead.getClass)),
      // PARAMETERS
      (parameterController.getCount, PARAMETER_COUNT, None),
      (parameterController.getParameters, PARAMETER_ALL_READ, None),
      (parameterController.getInstallationParameters, INSTALLATION_PARAMETER_ALL_READ, None),
      (parameterController.getParameter, PARAMETER_READ, Some(Parameter.codeRead.getClass)),
      (parameterController.create, PARAMETER_CREATE, Some(Parameter.getClass)),
      (parameterController.update, PARAMETER_UPDATE, Some(Parameter.getClass)),
      (parameterController.delete, PARAMETER_DELETE, Some(Parameter.getClass)),
      (parameterController.getCountDelete, PARAMETER_COUNT_DELETE, Some(Parameter.codeRead.getClass)),
      (parameterController.purge, PARAMETER_PURGE, Some(Parameter.userRead.getClass)),
      (parameterController.purgeIsRunning, PARAMETER_PURGE_IS_RUNNING, Some(Parameter.userRead.getClass)),
      (parameterController.replace, PARAMETER_REPLACE, Some(Parameter.replaceCodeRead.getClass)),
      (parameterController.synchronise, REFERENTIAL_SYNCHRONISE_PARAMETRE, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (parameterController.synchroniseGroup, PARAMETER_GROUP_SYNCHRONISE, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (parameterController.getCalculateParameter, PARAMETER_CALCULATE_ALL_READ, None),
      (selectionController.getAll, PARAMETER_SELECTION_ALL_READ, None),
      (selectionController.create, PARAMETER_SELECTION_CREATE, Some(SelectionWithParam.getClass)),
      // UNIT
      (unitController.getUnits, UNIT_ALL_READ, None),
      (unitController.getUnit, UNIT_READ, Some(unit.model.Unit.codeRead.getClass)),
      (unitController.getCount, UNIT_COUNT, None),
      (unitController.create, UNIT_CREATE, Some(unit.model.Unit.getClass)),
      (unitController.synchronise, REFERENTIAL_SYNCHRONISE_UNIT, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (unitController.getCountDelete, UNIT_COUNT_DELETE, Some(unit.model.Unit.codeRead.getClass)),
      (unitController.update, UNIT_UPDATE, Some(UnitInput.readUpdateUnit.getClass)),
      (unitController.delete, UNIT_DELETE, Some(unit.model.Unit.getClass)),
      (unitController.purge, UNIT_PURGE, None),
      (unitController.replace, UNIT_REPLACE, Some(unit.model.Unit.replaceCodeRead.getClass)),
      // METHOD
      (methodController.getMethods, METHOD_ALL_READ, None),
      (methodController.getCount, METHOD_COUNT, None),
      (methodController.getMethod, METHOD_READ, Some(Method.codeRead.getClass)),
      (methodController.create, METHOD_CREATE, Some(Method.getClass)),
      (methodController.getCountDelete, METHOD_COUNT_DELETE, Some(Method.codeRead.getClass)),
      (methodController.update, METHOD_UPDATE, Some(Method.getClass)),
      (methodController.synchronise, REFERENTIAL_SYNCHRONISE_METHOD, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (methodController.delete, METHOD_DELETE, Some(Method.getClass)),
      (methodController.purge, METHOD_PURGE, None),
      (methodController.replace, METHOD_REPLACE, Some(Method.replaceCodeRead.getClass)),
      // NETWORK
      (networkController.getNetworks, NETWORK_ALL_READ, None),
      (networkController.getCount, NETWORK_COUNT, None),
      (networkController.getNetwork, NETWORK_READ, Some(Network.codeRead.getClass)),
      (networkController.getMaxCode, NETWORK_READ_MAX, None),
      (networkController.create, NETWORK_CREATE, Some(Network.getClass)),
      (networkController.getCountDelete, NETWORK_COUNT_DELETE, Some(Network.codeRead.getClass)),
      (networkController.update, NETWORK_UPDATE, Some(Network.getClass)),
      (networkController.delete, NETWORK_DELETE, Some(Network.getClass)),
      (networkController.purge, NETWORK_PURGE, None),
      (networkController.replace, NETWORK_REPLACE, Some(Network.replaceCodeRead.getClass)),
      (networkController.synchronise, REFERENTIAL_SYNCHRONISE_NETWORK, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      // STATUS
      (statusController.getStatus, STATUS_ALL_READ, None),
      // QUALIFICATION
      (qualificationController.getQualifications, QUALIFICATION_ALL_READ, None),
      // REMARK
      (remarkController.getRemarks, REMARK_ALL_READ, None),
      // FRACTION
      (fractionController.getFractions, FRACTION_ALL_READ, None),
      (fractionController.getCount, FRACTION_COUNT, None),
      (fractionController.getFraction, FRACTION_READ, Some(Fraction.codeRead.getClass)),
      (fractionController.create, FRACTION_CREATE, Some(Fraction.getClass)),
      (fractionController.update, FRACTION_UPDATE, Some(Fraction.getClass)),
      (fractionController.synchronise, REFERENTIAL_SYNCHRONISE_FRACTION, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (fractionController.getCountDelete, FRACTION_COUNT_DELETE, Some(Fraction.codeRead.getClass)),
      (fractionController.delete, FRACTION_DELETE, Some(Fraction.getClass)),
      (fractionController.purge, FRACTION_PURGE, None),
      (fractionController.replace, FRACTION_REPLACE, Some(Fraction.replaceCodeRead.getClass)),
      // CONTACT
      (contactController.get, CONTACT_READ, Some(Contact.idRead.getClass)),
      (contactController.getByIdentifier, CONTACT_IDENTIFIER_READ, Some(contactController.identifiantRead.getClass)),
      (contactController.getAll, CONTACT_ALL_READ, None),
      (contactController.getContactsTable, CONTACT_TABLE_READ, Some(ContactTableInput.getClass)),
      (contactController.getCount, CONTACT_COUNT, None),
      (contactController.create, CONTACT_CREATE, Some(Contact.getClass)),
      (contactController.update, CONTACT_UPDATE, Some(Contact.getClass)),
      (contactController.delete, CONTACT_DELETE, Some(Contact.getClass)),
      (contactController.getCountDelete, CONTACT_COUNT_DELETE, Some(Contact.idRead.getClass)),
      (contactController.purge, CONTACT_PURGE, None),
      (contactController.replace, CONTACT_REPLACE, Some(Contact.replaceIdsRead.getClass)),
      // Contact Group
      (contactGroupController.getTable, CONTACTGROUP_ALL_READ, None),
      (contactGroupController.get, CONTACTGROUP_READ, Some(contactGroupController.contactGroupParamsUserReads.getClass)),
      (contactGroupController.create, CONTACTGROUP_CREATE, Some(contactGroupController.contactGroupParamsUserReads.getClass)),
      (contactGroupController.set, CONTACTGROUP_UPDATE, Some(contactGroupController.contactGroupParamsUserReads.getClass)),
      (contactGroupController.delete, CONTACTGROUP_DELETE, Some(contactGroupController.contactGroupParamsUserReads.getClass)),
      // ALTIMETRIC SYSTEM
      (altimetricSystemController.getProductionModes, ALTIMETRIC_SYSTEM_PRODUCTION_MODE_ALL_READ, None),
      (altimetricSystemController.getNatures, ALTIMETRIC_SYSTEM_NATURE_ALL_READ, None),
      (altimetricSystemController.getAltimetricSystem, ALTIMETRIC_SYSTEM_ALTIMETRIC_SYSTEM_ALL_READ, None),
      // LANDMARK
      (landmarkController.getAll, LANDMARK_ALL_READ, None),
      // DEPARTMENT
      (departmentController.getAll, DEPARTMENT_ALL_READ, None),
      (departmentController.getAllUsedDepartment, DEPARTMENT_USED_ALL_READ, None),
      // LOCATION
      (locationController.getLocationWithAdress, LOCATION_CREATE, Some(Location.formatLocation.getClass)),
      // TYPE STATION
      (typeStationController.getQualitometerType, STATION_QUALITOMETER_TYPE_ALL_READ, None),
      (typeStationController.getPiezometerType, STATION_PIEZOMETER_TYPE_ALL_READ, None),
      // Aquifer
      (aquiferController.getAll, AQUIFER_ALL_READ, None),
      (aquiferController.getCount, AQUIFER_COUNT, None),
      (aquiferController.getAquifer, AQUIFER_READ, Some(CommonReadUtil.codeReads.getClass)),
      (aquiferController.update, AQUIFER_UPDATE, Some(AquiferInput.readUpdateAquifer.getClass)),
      (aquiferController.create, AQUIFER_CREATE, Some(AquiferInput.readAquifer.getClass)),
      (aquiferController.delete, AQUIFER_DELETE, Some(CommonReadUtil.codeReads.getClass)),
      (aquiferController.getCountDelete, AQUIFER_COUNT_DELETE, Some(CommonReadUtil.codeReads.getClass)),
      (aquiferController.replace, AQUIFER_REPLACE, Some(Aquifer.replaceCodeRead.getClass)),
      // State
      (stateController.getAll, STATE_ALL_READ, None),
      // Qualitometer quality
      (qualitometerQualityController.getAll, QUALITOMETER_QUALITY_ALL_READ, None),
      // Field mode
      (fieldModeController.getAll, FIELD_MODE_ALL_READ, None),
      // Hydrological entity
      (hydrologicalEntityController.getAll, HYDROLOGICAL_ENTITY_ALL_READ, None),
      (hydrologicalEntityController.getCount, HYDROLOGICAL_ENTITY_COUNT, None),
      (hydrologicalEntityController.getAllNatures, HYDROLOGICAL_ENTITY_NATURE_ALL_READ, None),
      (hydrologicalEntityController.getAllStates, HYDROLOGICAL_ENTITY_STATE_ALL_READ, None),
      (hydrologicalEntityController.getAllStatus, HYDROLOGICAL_ENTITY_STATUS_ALL_READ, None),
      (hydrologicalEntityController.getAllStructures, HYDROLOGICAL_ENTITY_STRUCTURE_ALL_READ, None),
      (hydrologicalEntityController.getAllTypes, HYDROLOGICAL_ENTITY_TYPE_ALL_READ, None),

      (hydrologicalEntityController.get, HYDROLOGICAL_ENTITY_READ, Some(HydroEntity.codeRead.getClass)),
      (hydrologicalEntityController.update, HYDROLOGICAL_ENTITY_UPDATE, Some(HydroEntity.getClass)),
      (hydrologicalEntityController.create, HYDROLOGICAL_ENTITY_CREATE, Some(HydroEntity.getClass)),
      (hydrologicalEntityController.getCountDelete, HYDROLOGICAL_ENTITY_COUNT_DELETE, Some(HydroEntity.codeRead.getClass)),
      (hydrologicalEntityController.delete, HYDROLOGICAL_ENTITY_DELETE, Some(HydroEntity.getClass)),
      (hydrologicalEntityController.purge, HYDROLOGICAL_ENTITY_PURGE, None),
      (hydrologicalEntityController.replace, HYDROLOGICAL_ENTITY_REPLACE, Some(HydroEntity.replaceCodeRead.getClass)),
      // Qualitometer representivness
      (qualitometerRepresentivnessController.getAll, QUALITOMETER_REPRESENTIVENESS_ALL_READ, None),
      // SANDRE reference
      (sandreController.getAll, REFERENCIAL_SANDRE_CODE_ALL_READ, None),
      (sandreController.getReferencialSandreCodes, REFERENCIAL_SANDRE_ALL_READ, None),
      (sandreController.getReferencialSandreCode, REFERENCIAL_SANDRE_CODE, Some(ReferentialSandreCode.fieldReads.getClass)),
      (sandreController.addSandre, SANDRE_CODE_ADD, Some(SandreCode.getClass)),
      (sandreController.updateSandre, SANDRE_CODE_UPDATE, Some(SandreCode.getClass)),
      (sandreController.addReferencialSandre, REFERENCIAL_SANDRE_CODE_ADD, Some(sandreController.dataWithUser.getClass)),
      (sandreController.updateReferencialSandre, REFERENCIAL_SANDRE_CODE_UPDATE, Some(sandreController.dataWithUser.getClass)),
      // HER
      (herController.getAll, HER_ALL_READ, None),
      // Water mass
      (evronixController.getAllEvronix, EVRONIX_ALL_READ, None),
      (evronixController.getCount, EVRONIX_COUNT, None),
      (evronixController.getEvronix, EVRONIX_READ, Some(EvronixInput.codeReads.getClass)),
      (evronixController.getStations, EVRONIX_STATIONS_READ, Some(EvronixInput.codeReads.getClass)),
      (evronixController.update, EVRONIX_UPDATE, Some(Evronix.evronixUpdateRead.getClass)),
      (evronixController.create, EVRONIX_CREATE, Some(Evronix.getClass)),
      (evronixController.delete, EVRONIX_DELETE, Some(Evronix.getClass)),
      (evronixStateController.getStates, EVRONIX_STATES_READ, Some(CommonReadUtil.codeReads.getClass)),
      (evronixStateController.create, EVRONIX_STATES_CREATE, Some(EvronixState.format.getClass)),
      (evronixStateController.update, EVRONIX_STATES_UPDATE, Some(EvronixState.format.getClass)),
      (evronixStateController.delete, EVRONIX_STATES_DELETE, Some(evronixStateController.deleteReads.getClass)),
      (evronixController.getCountDelete, EVRONIX_COUNT_DELETE, Some(Evronix.codeRead.getClass)),
      (evronixController.purge, EVRONIX_PURGE, None),
      (evronixController.replace, EVRONIX_REPLACE, Some(Evronix.replaceCodeRead.getClass)),
      (evronixController.synchronise, REFERENTIAL_SYNCHRONISE_EVRONIX, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      // Devices
      (deviceController.getDevices, DEVICE_ALL_READ, None),
      (deviceController.getDevice, DEVICE_READ, Some(Device.codeRead.getClass)),
      // Station type
      (stationTypeController.getStationTypes, STATION_TYPE_ALL_READ, None),
      // Taxon
      (taxonController.getAll, TAXON_ALL_READ, None),
      (taxonController.get, TAXON_READ, Some(Taxon.readCode.getClass)),
      (taxonController.create, TAXON_CREATE, Some(Taxon.getClass)),
      (taxonController.update, TAXON_UPDATE, Some(Taxon.getClass)),
      (taxonController.synchronise, REFERENTIAL_SYNCHRONISE_TAXON, Some(ReferentialSandreCode.fieldUserReads.getClass)),
      (taxonController.count, TAXON_COUNT, None),
      // Parameter groups
      (parameterGroupController.getAllParameterGroup, PARAMETER_GROUP_ALL_READ, None),
      (parameterGroupController.getAllParameterGroupLink, PARAMETER_GROUP_LINK_ALL_READ, None),
      (parameterGroupController.getAllParameterGroupUsages, PARAMETER_GROUP_USAGES_ALL_READ, None),
      // Cultures
      (culturesController.get, CULTURE_READ, Some(CommonReadUtil.idReads.getClass)),
      (culturesController.getByTerritory, CULTURE_TERRITORY_READ, Some(CommonReadUtil.idReads.getClass)),
      (culturesController.getCount, CULTURE_COUNT, None),
      (culturesController.getAll, CULTURE_ALL_READ, Some(Culture.idsRead.getClass)),
      (culturesController.create, CULTURE_CREATE, Some(CultureInput.getClass)),
      (culturesController.update, CULTURE_UPDATE, Some(Culture.getClass)),
      (culturesController.deleteMultiple, CULTURE_DELETE, Some(Seq(Int).getClass)),
      (culturesController.purge, CULTURE_PURGE, None),
      // Cultures Family
      (culturesFamilyController.get, CULTURE_FAMILY_READ, Some(CommonReadUtil.idReads.getClass)),
      (culturesFamilyController.getCount, CULTURE_FAMILY_COUNT, None),
      (culturesFamilyController.getAll, CULTURE_FAMILY_ALL_READ, None),
      (culturesFamilyController.create, CULTURE_FAMILY_CREATE, Some(CultureFamily.getClass)),
      (culturesFamilyController.update, CULTURE_FAMILY_UPDATE, Some(CultureFamily.getClass)),
      (culturesFamilyController.deleteMultiple, CULTURE_FAMILY_DELETE, Some(Seq(Int).getClass)),
      (culturesFamilyController.updateFamilyCultures, CULTURE_FAMILY_UPDATE_CULTURES, Some(culturesFamilyController.idAndCulturesIdsAndUser.getClass)),
      // Cultures Ventilations
      (culturesVentilationsController.getAll, CULTURE_VENTILATION_ALL_READ, None),
      (culturesVentilationsController.createMultiple, CULTURE_VENTILATION_CREATE, Some(culturesVentilationsController.ventilationsRead.getClass)),
      // ACTIVITY
      (activityController.get, ACTIVITY_READ, Some(CommonReadUtil.codeReads.getClass)),
      (activityController.getCount, ACTIVITY_COUNT, None),
      (activityController.getCountDelete, ACTIVITY_COUNT_DELETE, Some(CommonReadUtil.codeReads.getClass)),
      (activityController.getAll, ACTIVITY_ALL_READ, None),
      (activityController.create, ACTIVITY_CREATE, Some(Activity.getClass)),
      (activityController.update, ACTIVITY_UPDATE, Some(Activity.getClass)),
      (activityController.delete, ACTIVITY_DELETE, Some(CommonReadUtil.codeReads.getClass)),
      (activityController.purge,ACTIVITY_PURGE, None),
      // Agricultural use
      (agriculturalUseController.get, AGRICULTURAL_USE_READ, Some(CommonReadUtil.idReads.getClass)),
      (agriculturalUseController.getAll, AGRICULTURAL_USE_ALL_READ, None),
      (agriculturalUseController.update, AGRICULTURAL_USE_UPDATE, Some(Usage.accessibilitesWrites.getClass)),
      (agriculturalUseController.delete, AGRICULTURAL_USE_DELETE, Some(CommonReadUtil.idReads.getClass)),
      (agriculturalUseController.create, AGRICULTURAL_USE_CREATE, Some(Usage.accessibilitesWrites.getClass)),
      (agriculturalUseController.getCount, AGRICULTURAL_USE_COUNT, None),
      // Agricultural Tanks type
      (agriculturalTanksTypeController.get, AGRI_TANKS_TYPE_READ, Some(CommonReadUtil.idReads.getClass)),
      (agriculturalTanksTypeController.getAll, AGRI_TANKS_TYPES_ALL_READ, None),
      (agriculturalTanksTypeController.update, AGRI_TANKS_TYPE_UPDATE, Some(AgriTanksType.accessibilitesWrites.getClass)),
      (agriculturalTanksTypeController.delete, AGRI_TANKS_TYPE_DELETE, Some(CommonReadUtil.idReads.getClass)),
      (agriculturalTanksTypeController.create, AGRI_TANKS_TYPE_CREATE, Some(AgriTanksTypeInput.accessibilitesWrites.getClass)),
      // Management units
      (managementUnitsController.getAllManagementUnits, MANAGEMENT_UNIT_ALL_READ, None),
      (managementUnitsController.getManagementUnit, MANAGEMENT_UNIT_READ, Some(CommonReadUtil.idReads.getClass)),
      (managementUnitsController.updateManagementUnit, MANAGEMENT_UNIT_UPDATE, Some(ManagementUnit.managementUnitFormat.getClass)),
      (managementUnitsController.createManagementUnit, MANAGEMENT_UNIT_CREATE, Some(ManagementUnit.managementUnitFormat.getClass)),
      // Zones
      (zonesController.get, ZONE_READ, Some(Zones.idRead.getClass)),
      (zonesController.getByTerritory, ZONE_TERRITORY_READ, Some(Zones.idRead.getClass)),
      (zonesController.getCount, ZONE_COUNT, None),
      (zonesController.getAll, ZONE_ALL_READ, Some(Zones.idsRead.getClass)),
      (zonesController.create, ZONE_CREATE, Some(Zones.getClass)),
      (zonesController.update, ZONE_UPDATE, Some(Zones.getClass)),
      (zonesController.deleteMultiple, ZONE_DELETE, Some(Zones.seqIdRead.getClass)),
      (zonesController.purge, ZONE_PURGE, None),
      // Modes conduites
      (modesConduitesController.get, MODE_CONDUITE_READ, Some(ModesConduites.idRead.getClass)),
      (modesConduitesController.getCount, MODE_CONDUITE_COUNT, None),
      (modesConduitesController.getByTerritory, MODE_CONDUITE_TERRITORY_READ, Some(ModesConduites.idRead.getClass)),
      (modesConduitesController.getAll, MODE_CONDUITE_ALL_READ, Some(ModesConduites.idsRead.getClass)),
      (modesConduitesController.getParents, MODE_CONDUITE_PARENTS_READ, None),
      (modesConduitesController.create, MODE_CONDUITE_CREATE, Some(ModesConduites.getClass)),
      (modesConduitesController.update, MODE_CONDUITE_UPDATE, Some(ModesConduites.getClass)),
      (modesConduitesController.purge, MODE_CONDUITE_PURGE, None),
      (modesConduitesController.deleteMultiple, MODE_CONDUITE_DELETE, Some(ModesConduites.seqIdRead.getClass)),
      // reglesRotation AB
      (reglesRotationABController.get, REGLES_ROTATION_AB_READ, Some(ReglesRotation.idRead.getClass)),
      (reglesRotationABController.getCount, REGLES_ROTATION_AB_COUNT, None),
      (reglesRotationABController.getAll, REGLES_ROTATION_AB_ALL_READ, None),
      (reglesRotationABController.create, REGLES_ROTATION_AB_CREATE, Some(ReglesRotation.getClass)),
      (reglesRotationABController.update, REGLES_ROTATION_AB_UPDATE, Some(ReglesRotation.getClass)),
      // reglesRotation Eco
      (reglesRotationEcoController.get, REGLES_ROTATION_ECO_READ, Some(ReglesRotation.idRead.getClass)),
      (reglesRotationEcoController.getCount, REGLES_ROTATION_ECO_COUNT, None),
      (reglesRotationEcoController.getAll, REGLES_ROTATION_ECO_ALL_READ, None),
      (reglesRotationEcoController.create, REGLES_ROTATION_ECO_CREATE, Some(ReglesRotation.getClass)),
      (reglesRotationEcoController.update, REGLES_ROTATION_ECO_UPDATE, Some(ReglesRotation.getClass)),
      // Indicateurs
      (indicateursController.get, INDICATEURS_READ, Some(Indicateurs.idRead.getClass)),
      (indicateursController.getCount, INDICATEURS_COUNT, None),
      (indicateursController.getAll, INDICATEURS_ALL_READ, None),
      (indicateursController.getByMatrice, INDICATEURS_TERRITORY_READ, Some(Indicateurs.idRead.getClass)),
      (indicateursController.create, INDICATEURS_CREATE, Some(Indicateurs.getClass)),
      (indicateursController.update, INDICATEURS_UPDATE, Some(Indicateurs.getClass)),
      (indicateursController.deleteMultiple, INDICATEURS_DELETE, Some(Indicateurs.seqIdRead.getClass)),
      (indicateursController.purge, INDICATEURS_PURGE, None),
      // Country
      (countryController.getAll, COUNTRY_ALL_READ, None),
      (countryController.getByCode, COUNTRY_READ, Some(countryController.codeRead.getClass)),
      (countryController.getCount, COUNTRY_COUNT_READ, None),
      (countryController.create, COUNTRY_CREATE, Some(Country.getClass)),
      (countryController.update, COUNTRY_UPDATE, Some(Country.getClass)),
      (countryController.delete, COUNTRY_DELETE, Some(countryController.codeRead.getClass)),
      // Global Params
      (globalParametersController.getAll, GLOBAL_PARAMETER_ALL_READ, Some(CommonReadUtil.userReads.getClass)),
      (globalParametersController.get, GLOBAL_PARAMETER_READ, Some(globalParametersController.readParameter.getClass)),
      (globalParametersController.create, GLOBAL_PARAMETER_CREATE, Some(globalParametersController.readParameterUser.getClass)),
      (globalParametersController.update, GLOBAL_PARAMETER_UPDATE, Some(globalParametersController.readParameterUser.getClass)),
      (globalParametersController.delete, GLOBAL_PARAMETER_DELETE, Some(globalParametersController.readParameterUser.getClass)),
      // Parameter files
      (parameterController.uploadCSV, REFERENTIAL_PARAMETER_IMPORT_CSV, Some(ParameterFile.getClass)),
      (parameterController.uploadXML, REFERENTIAL_PARAMETER_IMPORT_XML, Some(ParameterFile.getClass)),
      // Resource
      (resourceController.getAll, RESOURCE_ALL_READ, Some(CommonReadUtil.userModuleReads.getClass)),
      (resourceController.getResource, RESOURCE_READ, Some(resourceController.resourceReads.getClass)),
      (resourceController.insertResource, RESOURCE_CREATE,Some(ResourceInput.resourceInputWrites.getClass)),
      (resourceController.updateResource, RESOURCE_UPDATE, Some(resourceController.resourceUpdateReads.getClass)),
      (resourceController.getCountDelete, RESOURCE_COUNT_DELETE, Some(resourceController.resourceReads.getClass)),
      (resourceController.deleteResource, RESOURCE_DELETE, Some(resourceController.resourceReads.getClass))
    ))
  }
}
