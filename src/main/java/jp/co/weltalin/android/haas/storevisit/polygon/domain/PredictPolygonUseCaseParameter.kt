package jp.co.weltalin.android.haas.storevisit.polygon.domain

/** The signed-in user's access token, for the myspot list; null when signed out. */
data class PredictPolygonUseCaseParameter(val accessToken: String?)
