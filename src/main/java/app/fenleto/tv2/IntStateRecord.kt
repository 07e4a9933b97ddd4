package app.fenleto.tv2

class IntStateRecord(l: Long, value: Int) : StateRecordBase(l) {
    var value: Int = value
        get() = field
        set(value) {
            field = value
        }

    override fun assign(ub: StateRecordBase) {
        this.value = (ub as IntStateRecord).value
    }

    /**
     * The new record takes the given long and starts with this record's value.
     */
    override fun create(l: Long): StateRecordBase {
        return IntStateRecord(l, this.value)
    }
}
