import java.io.FileInputStream
import java.net.{InetSocketAddress, URLDecoder}

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json._

/**
 * Stand-in for the remote referential and the geocoder, which can't be had here, answering from a
 * JSON file {"kind": [records], "addresses": [locations]}: GET /data/referential/{kind} gives the
 * record whose "code" is ?code=, else every record of the kind; GET /geocode gives the location of
 * ?address=; 404 when there is none. Run by hand: ReferentialStub port file.
 */
object ReferentialStub {
  def start(port: Int, file: String): HttpServer = {
    val data = Json.parse(new FileInputStream(file))
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    def records(kind: String) = (data \ kind).asOpt[Seq[JsObject]].getOrElse(Nil)
    def text(value: JsLookupResult) = value.asOpt[JsValue].map { case JsString(s) => s; case other => other.toString }
    def serve(path: String)(find: (String, String => Option[String]) => Option[JsValue]): Unit =
      server.createContext(path, (exchange: HttpExchange) => {
        val uri = exchange.getRequestURI
        def param(name: String) = Option(uri.getRawQuery).flatMap(_.split("&").collectFirst {
          case q if q.startsWith(name + "=") => URLDecoder.decode(q.drop(name.length + 1), "UTF-8")
        })
        val body = find(uri.getPath.stripPrefix(path), param).fold("")(_.toString).getBytes("UTF-8")
        exchange.sendResponseHeaders(if (body.isEmpty) 404 else 200, if (body.isEmpty) -1 else body.length)
        exchange.getResponseBody.write(body)
        exchange.close()
      })
    serve("/data/referential/")((kind, param) => param("code").fold(Some(JsArray(records(kind))).filter(_.value.nonEmpty): Option[JsValue])(code =>
      records(kind).find(record => text(record \ "code").contains(code))))
    serve("/geocode")((_, param) => records("addresses").find(record => text(record \ "address") == param("address")))
    server.start()
    server
  }

  def main(args: Array[String]): Unit = start(args(0).toInt, args(1))
}
