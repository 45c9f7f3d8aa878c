package mx.valrofen;

public final class BuildConfig {
  public static final String APPLICATION_ID = "mx.valrofen.moviliarias";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "moviliarias";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.12";
  /**
   * DEFINICIÓN DE CORPORATIVO
   */
  public static final String corporativo = "Corporativo";
  public static final String corporativoID = "Shared";
  public static final String packageName = "mx.valrofen.moviliarias";
  public static final boolean DEBUG = false;
  public static final String fontBold = "fonts/Raleway-Bold.ttf";
  public static final String fontLight = "fonts/raleway_regular.ttf";
  /**
   * Activación de Typografía <br>
   */
  public static final boolean fontActivo = true;
  /**
   * Ruta de almacenamiento Firebase <br>
   */
  public static final String url_download = "gs://storage-bucket.example/";
}
