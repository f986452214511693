/*
 * Holds an image URL; the area argument is accepted but not stored.
 */
package app.emg.model

class ImageUrl(area: String, val url: String)
