package agi.foundation.compatibility.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a member that is public only for the library's own use.
 */
@Documented
public @interface Internal
{
}
