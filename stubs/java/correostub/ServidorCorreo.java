/*
 * Stand-in for the e-mail service, written for this project: the real service is a web server
 * of the company that no registry serves. This one is a small HTTP server on this machine
 * (127.0.0.1, port = system property "correo.stub.port", default 8089, the port of the sample
 * corporativo's configEmailServices.urlRoot) that takes the POSTs remoto.WS sends under email/
 * (multipart/form-data: text fields plus attached files; or form-urlencoded fields).
 *
 * A message with a recipient ("correo" containing "@") is kept in the outbox of the data folder
 * (system property "firebase.stub.dir", as for the Firebase stand-in, read on every request):
 * <data>/outbox/<n>/mensaje.json (the path posted to and the text fields) and each attached file
 * under its own name; the answer is a remoto.Respuesta, {"status":1,"msg":"Correo enviado"}.
 * A message without a valid recipient is refused: HTTP 400 with {"status":0,"msg":...}; nothing
 * is kept. Anything but POST gets 405.
 *
 * iniciar() starts it once per JVM (Robolectric loads this class once per sandbox class loader:
 * the system property "correo.stub.url" tells them all that the JVM serves already) and returns
 * the URL it serves. When the port is held by another program (another test run on this
 * machine) it takes any free port: callers then point urlRoot at the URL returned.
 */
package correostub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServidorCorreo {

    public static final String PUERTO = "correo.stub.port";
    public static final String URL = "correo.stub.url";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Object BANDEJA = new Object();

    private ServidorCorreo() {
    }

    /** Starts the server unless this JVM has one; returns its URL, http://127.0.0.1:<port>/. */
    public static synchronized String iniciar() {
        String activo = System.getProperty(URL);
        if (activo != null) {
            return activo;
        }
        int puerto = Integer.getInteger(PUERTO, 8089);
        HttpServer nuevo;
        try {
            try {
                nuevo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
            } catch (BindException e) {
                nuevo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the e-mail stand-in", e);
        }
        nuevo.createContext("/email/", ServidorCorreo::atender);
        nuevo.setExecutor(Executors.newCachedThreadPool(tarea -> {
            Thread hilo = new Thread(tarea, "correostub");
            hilo.setDaemon(true);
            return hilo;
        }));
        nuevo.start();
        String url = "http://127.0.0.1:" + nuevo.getAddress().getPort() + "/";
        System.setProperty(URL, url);
        return url;
    }

    /** The outbox folder of the current data folder. */
    public static File bandeja() {
        return new File(System.getProperty("firebase.stub.dir", "stubs/data"), "outbox");
    }

    private static void atender(HttpExchange intercambio) throws IOException {
        try {
            if (!"POST".equals(intercambio.getRequestMethod())) {
                responder(intercambio, 405, 0, "Solo se aceptan POST");
                return;
            }
            String tipo = String.valueOf(intercambio.getRequestHeaders().getFirst("Content-Type"));
            byte[] cuerpo = leer(intercambio.getRequestBody());
            Map<String, String> campos = new LinkedHashMap<>();
            Map<String, byte[]> adjuntos = new LinkedHashMap<>();
            Matcher limite = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(tipo);
            if (tipo.startsWith("multipart/") && limite.find()) {
                partes(cuerpo, limite.group(1), campos, adjuntos);
            } else {
                for (String par : new String(cuerpo, StandardCharsets.UTF_8).split("&")) {
                    int igual = par.indexOf('=');
                    if (igual > 0) {
                        campos.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"),
                                URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
                    }
                }
            }
            String correo = campos.get("correo");
            if (correo == null || !correo.contains("@")) {
                responder(intercambio, 400, 0, "Destinatario inválido: " + correo);
                return;
            }
            guardar(intercambio.getRequestURI().getPath(), campos, adjuntos);
            responder(intercambio, 200, 1, "Correo enviado");
        } catch (RuntimeException e) {
            responder(intercambio, 500, 0, String.valueOf(e));
        }
    }

    /** Splits a multipart body into text fields and files (the parts that have a filename). */
    private static void partes(byte[] cuerpo, String limite, Map<String, String> campos, Map<String, byte[]> adjuntos) {
        byte[] separador = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        byte[] finCabecera = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern nombre = Pattern.compile("[; ]name=\"([^\"]*)\"");
        Pattern archivo = Pattern.compile("filename=\"([^\"]*)\"");
        int inicio = buscar(cuerpo, separador, 0);
        while (inicio >= 0) {
            int desde = inicio + separador.length;
            int siguiente = buscar(cuerpo, separador, desde);
            if (siguiente < 0) {
                break;
            }
            int cabecera = buscar(cuerpo, finCabecera, desde);
            if (cabecera > 0 && cabecera < siguiente) {
                String cabeceras = new String(cuerpo, desde, cabecera - desde, StandardCharsets.UTF_8);
                int fin = siguiente - 2; // the CRLF before the separator
                byte[] contenido = java.util.Arrays.copyOfRange(cuerpo, cabecera + finCabecera.length, Math.max(fin, cabecera + finCabecera.length));
                Matcher n = nombre.matcher(cabeceras);
                Matcher a = archivo.matcher(cabeceras);
                if (a.find()) {
                    adjuntos.put(a.group(1), contenido);
                } else if (n.find()) {
                    campos.put(n.group(1), new String(contenido, StandardCharsets.UTF_8));
                }
            }
            inicio = siguiente;
        }
    }

    private static void guardar(String ruta, Map<String, String> campos, Map<String, byte[]> adjuntos) throws IOException {
        synchronized (BANDEJA) {
            File bandeja = bandeja();
            int numero = 1;
            String[] existentes = bandeja.list();
            if (existentes != null) {
                for (String existente : existentes) {
                    if (existente.matches("\\d+")) {
                        numero = Math.max(numero, Integer.parseInt(existente) + 1);
                    }
                }
            }
            File carpeta = new File(bandeja, String.valueOf(numero));
            if (!carpeta.mkdirs()) {
                throw new IOException("Cannot create " + carpeta);
            }
            List<String> nombres = new ArrayList<>();
            for (Map.Entry<String, byte[]> adjunto : adjuntos.entrySet()) {
                String nombre = new File(adjunto.getKey()).getName();
                Files.write(new File(carpeta, nombre).toPath(), adjunto.getValue());
                nombres.add(nombre);
            }
            Map<String, Object> mensaje = new LinkedHashMap<>();
            mensaje.put("ruta", ruta);
            mensaje.put("campos", campos);
            mensaje.put("adjuntos", nombres);
            Files.write(new File(carpeta, "mensaje.json").toPath(), GSON.toJson(mensaje).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void responder(HttpExchange intercambio, int codigo, int status, String msg) throws IOException {
        Map<String, Object> respuesta = new LinkedHashMap<>();
        respuesta.put("status", status);
        respuesta.put("msg", msg);
        byte[] texto = GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, texto.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(texto);
        }
    }

    private static byte[] leer(InputStream entrada) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        for (int n = entrada.read(buffer); n >= 0; n = entrada.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static int buscar(byte[] datos, byte[] patron, int desde) {
        for (int i = Math.max(0, desde); i <= datos.length - patron.length; i++) {
            int j = 0;
            while (j < patron.length && datos[i + j] == patron[j]) {
                j++;
            }
            if (j == patron.length) {
                return i;
            }
        }
        return -1;
    }
}
