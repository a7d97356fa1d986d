package listener;

/** The city list's listener; the list itself posts the taps and deletes on the bus. */
public interface OnAddressClickListener {
}
