/*
 * Realm-persisted counterpart of a media record with the same fields as Media; id is the primary
 * key, so each stored id is unique.
 */
package modelo

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm needs an open class and a no-argument constructor, which the default value on every
 * parameter supplies.
 */
public open class MediaBD(@PrimaryKey public var id: String = "",
                          public var activo: Boolean = false,
                          public var eliminado: Boolean = false,
                          public var firma: String = "",
                          public var idDesarrollo: String? = null,
                          public var nombre: String = "",
                          public var path: String = "",): RealmObject() {
}
