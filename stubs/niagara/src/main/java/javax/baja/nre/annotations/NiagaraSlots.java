// Stand-in for Niagara's javax.baja.nre.annotations.NiagaraSlots: declares a type's slots for the slot-o-matic (no processing here).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraSlots { }
