package utilerias

class Variables {
    /**
     * Shared app-wide mutable state; every reader sees the last value written, and it starts as
     * "H".
     */
    public companion object {
        public var orientacion:String = "H"
        // The preferences file of the app's settings (the quote language is kept there too).
        public val pSharedPrefConfiguracion: String = "Configuracion"
    }
}
