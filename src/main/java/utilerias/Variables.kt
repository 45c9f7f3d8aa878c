package utilerias

class Variables {
    /**
     * Shared app-wide mutable state; every reader sees the last value written, and it starts as
     * "H".
     */
    public companion object {
        public var orientacion:String = "H"
    }
}
