/*
 * Marker interface with no members; both PiB services implement it.
 */
package com.torbetia.APSL;

public interface PiB4ServiceInterface {
}
