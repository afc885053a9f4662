import java.io.FileInputStream
import java.net.{InetSocketAddress, URLDecoder}

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json._

/**
 * Stand-in for the remote referential, which can't be had here: serves GET /data/referential/{kind}
 * from a JSON file {"kind": [records]}: the record whose "code" is ?code=, else every record of the
 * kind, 404 when there is none. Run by hand: ReferentialStub port file.
 */
object ReferentialStub {
  def start(port: Int, file: String): HttpServer = {
    val data = Json.parse(new FileInputStream(file))
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext("/data/referential/", (exchange: HttpExchange) => {
      val uri = exchange.getRequestURI
      val records = (data \ uri.getPath.stripPrefix("/data/referential/")).asOpt[Seq[JsObject]].getOrElse(Nil)
      val code = Option(uri.getRawQuery).flatMap(_.split("&").collectFirst { case q if q.startsWith("code=") => URLDecoder.decode(q.drop(5), "UTF-8") })
      val answer = code.fold(Some(JsArray(records)).filter(_.value.nonEmpty): Option[JsValue])(c =>
        records.find(r => (r \ "code").asOpt[JsValue].exists { case JsString(s) => s == c; case v => v.toString == c }))
      val body = answer.fold("")(_.toString).getBytes("UTF-8")
      exchange.getResponseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(if (answer.isEmpty) 404 else 200, if (body.isEmpty) -1 else body.length)
      exchange.getResponseBody.write(body)
      exchange.close()
    })
    server.start()
    server
  }

  def main(args: Array[String]): Unit = start(args(0).toInt, args(1))
}
