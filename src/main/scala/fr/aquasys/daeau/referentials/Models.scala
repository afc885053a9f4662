/*
 * Plain referential models, each with a Play JSON Format used for both reading messages and
 * writing answers. Next to each format sit ready Reads for the handlers' messages: the key alone,
 * a list of ids, or a replacement pair of an old key and a new key built by replaceReads. Models
 * keyed by a code need a String or Int code. Models keyed by an id hold an Option[Int], so a new
 * record can arrive without one and the input classes leave it out entirely.
 */
package fr.aquasys.daeau.referentials

import fr.aquasys.utils.CommonReadUtil._
import play.api.libs.json._

package activity.model {
  case class Activity(code: String, name: Option[String])
  object Activity { implicit val format = Json.format[Activity] }
}

package agri.model {
  case class Usage(id: Option[Int], name: Option[String])
  object Usage { implicit val accessibilitesWrites = Json.format[Usage] }
}

package aquifer.model {
  case class Aquifer(code: String, name: Option[String])
  object Aquifer {
    implicit val format = Json.format[Aquifer]
    /**
     * Reads the old and new aquifer codes from {"code":..,"newCode":..}.
     */
    val replaceCodeRead = replaceReads[String]("code")
  }

  object AquiferInput {
    /**
     * Reads the aquifer nested under "aquifer": {"aquifer":{"code":"A"}} gives Aquifer("A", None),
     * and a message without it fails.
     */
    val readAquifer = (JsPath \ "aquifer").read[Aquifer]
    /**
     * An update is read from the same nested shape as a creation.
     */
    val readUpdateAquifer = readAquifer
  }
}

package city.model {
  /**
   * The code is required; department and cedex may be absent and read as None.
   */
  case class City(code: String, name: Option[String], department: Option[String], cedex: Option[String])
  object City {
    implicit val format = Json.format[City]
    val codeRead = codeReads
    val replaceIdsRead = replaceReads[String]("code")
  }
}

package contact {
  case class Contact(id: Option[Int], name: Option[String], identifiant: Option[String], cityCode: Option[String])
  object Contact {
    implicit val format = Json.format[Contact]
    val idRead = idReads
    /**
     * Ids are Int here, so {"id":3,"newId":4} gives (3,4).
     */
    val replaceIdsRead = replaceReads[Int]("id")
  }

  package input {
    /**
     * offset and nbElements are required, so a message missing either one fails to read;
     * searchValue may be left out.
     */
    case class ContactTableInput(searchValue: Option[String], offset: Int, nbElements: Int)
    object ContactTableInput { implicit val format = Json.format[ContactTableInput] }
  }
}

package contributor.model {
  case class Contributor(id: Option[Int], code: Option[String], name: Option[String], siret: Option[String], cityCode: Option[String])
  object Contributor {
    implicit val format = Json.format[Contributor]
    val codeRead = codeReads
    val idRead = idReads
    /**
     * Reads the siret string, and a message without "siret" fails.
     */
    val siretRead = (JsPath \ "siret").read[String]
    val replaceIdsRead = replaceReads[Int]("id")
  }

  case class ContributorTableInput(searchValue: Option[String], offset: Int, nbElements: Int)
  object ContributorTableInput { implicit val format = Json.format[ContributorTableInput] }
}

package country.model {
  case class Country(code: String, name: Option[String])
  object Country { implicit val format = Json.format[Country] }
}

package cultures.model {
  case class Culture(id: Option[Int], name: Option[String], territory: Option[Int])
  object Culture {
    implicit val format = Json.format[Culture]
    /**
     * A missing "ids" reads as an empty list, which getAllIn in BaseController answers with every
     * row.
     */
    val idsRead = idsReads
  }

  case class CultureFamily(id: Option[Int], name: Option[String])
  object CultureFamily { implicit val format = Json.format[CultureFamily] }

  package input {
    /**
     * Carries no id, since the table gives one on creation.
     */
    case class CultureInput(name: Option[String], territory: Option[Int])
    object CultureInput { implicit val format = Json.format[CultureInput] }
  }
}

package drivingMode.model {
  case class ModesConduites(id: Option[Int], name: Option[String], territory: Option[Int], parent: Option[Int])
  object ModesConduites {
    implicit val format = Json.format[ModesConduites]
    val idRead = idReads
    val idsRead = idsReads
    /**
     * Reads a bare JSON array such as [1,2], unlike idsRead, which expects the list under "ids".
     */
    val seqIdRead = implicitly[Reads[Seq[Int]]]
  }
}

package fraction.model {
  case class Fraction(code: String, name: Option[String])
  object Fraction {
    implicit val format = Json.format[Fraction]
    val codeRead = codeReads
    val replaceCodeRead = replaceReads[String]("code")
  }
}

package hydroEntity {
  case class HydroEntity(code: String, name: Option[String])
  object HydroEntity {
    implicit val format = Json.format[HydroEntity]
    val codeRead = codeReads
    val replaceCodeRead = replaceReads[String]("code")
  }
}

package indicator.model {
  case class Indicateurs(id: Option[Int], name: Option[String], matrice: Option[Int])
  object Indicateurs {
    implicit val format = Json.format[Indicateurs]
    val idRead = idReads
    val seqIdRead = implicitly[Reads[Seq[Int]]]
  }
}

package managementUnits.model {
  case class ManagementUnit(id: Option[Int], name: Option[String])
  object ManagementUnit { implicit val managementUnitFormat = Json.format[ManagementUnit] }
}

package methode.model {
  case class Method(code: String, name: Option[String])
  object Method {
    implicit val format = Json.format[Method]
    val codeRead = codeReads
    val replaceCodeRead = replaceReads[String]("code")
  }
}

package network.model {
  /**
   * Network codes are numbers, so codeRead reads an Int instead of the shared String codeReads.
   */
  case class Network(code: Int, name: Option[String])
  object Network {
    implicit val format = Json.format[Network]
    val codeRead = (JsPath \ "code").read[Int]
    val replaceCodeRead = replaceReads[Int]("code")
  }
}

package parameter {
  package domain {
    case class Parameter(code: String, name: Option[String], typeParam: Option[String])
    object Parameter {
      implicit val format = Json.format[Parameter]
      val codeRead = codeReads
      val replaceCodeRead = replaceReads[String]("code")
      /**
       * Reads the "user" field of a message as a String.
       */
      val userRead = userReads
    }
  }

  package model {
    /**
     * parameters holds parameter codes and has no default, so a selection sent without it fails to
     * read.
     */
    case class SelectionWithParam(id: Option[Int], name: Option[String], parameters: Seq[String])
    object SelectionWithParam { implicit val format = Json.format[SelectionWithParam] }
  }
}

package rotationRule.model {
  case class ReglesRotation(id: Option[Int], name: Option[String])
  object ReglesRotation {
    implicit val format = Json.format[ReglesRotation]
    val idRead = idReads
  }
}

package sandreCode.model {
  case class SandreCode(field: String, code: String, name: Option[String])
  object SandreCode { implicit val format = Json.format[SandreCode] }
}

package support.domain {
  case class Support(code: String, name: Option[String])
  object Support {
    implicit val format = Json.format[Support]
    val codeRead = codeReads
    val replaceCodeRead = replaceReads[String]("code")
  }
}

package taxon.model {
  case class Taxon(code: String, name: Option[String])
  object Taxon {
    implicit val format = Json.format[Taxon]
    /**
     * The same reader of the "code" field as the other models, under the name readCode.
     */
    val readCode = codeReads
  }
}

package watershed.model {
  case class Watershed(id: Option[Int], name: Option[String])
  object Watershed {
    implicit val format = Json.format[Watershed]
    val idRead = idReads
    val replaceIdsRead = replaceReads[Int]("id")
  }
}

package zone.model {
  case class Zones(id: Option[Int], name: Option[String], territory: Option[Int])
  object Zones {
    implicit val format = Json.format[Zones]
    val idRead = idReads
    val idsRead = idsReads
    val seqIdRead = implicitly[Reads[Seq[Int]]]
  }
}
