package uk.co.dortetor.model;

/**
 * Gson body of the favourite-club call. The caller reads nothing from it.
 */
public class FavLocationResponse {
}
