/*
 * Empty class declaration with no members or behavior.
 */
package mx.valrofen

class SplashLogin
