/*
 * Holds one Int for a snapshot id. create copies the current value into a record for another id,
 * and assign copies the value from another IntStateRecord.
 */
package app.fenleto.tv2

class IntStateRecord(snapshotId: Long, value: Int) : StateRecordBase(snapshotId) {
    var value: Int = value
        get() = field
        set(value) {
            field = value
        }

    override fun assign(valueRecord: StateRecordBase) {
        this.value = (valueRecord as IntStateRecord).value
    }

    override fun create(snapshotId: Long): StateRecordBase {
        return IntStateRecord(snapshotId, this.value)
    }
}
