/*
 * Wraps a name as a key whose equality, hash and string form all come from the name alone, so two
 * keys with equal names match.
 */
package app.fenleto.tv2

class NamedKey(public val name: String) {
   public override operator fun equals(other: Any?): Boolean {
      if (other is NamedKey) {
         return(this.name == other.name);
      };
      return(false);
   }
   public override fun hashCode(): Int {
      return(this.name.hashCode());
   }
   public override fun toString(): String {
      return(this.name);
   }
}
