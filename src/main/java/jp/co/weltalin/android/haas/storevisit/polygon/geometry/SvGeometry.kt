package jp.co.weltalin.android.haas.storevisit.polygon.geometry

import kotlin.math.abs

/**
 * The plane geometries that SvWktReader reads (x = longitude, y = latitude). Polygon prediction
 * needs two things of them: the area, and the part that lies inside another polygon.
 * intersection() clips against the other geometry's outer rings, which must be convex (the
 * prediction clips against its accuracy circle); clipping a convex ring keeps the area exact for
 * any shape of this geometry.
 */
sealed class SvGeometry {
    abstract val area: Double

    /** The polygons that make up this geometry. */
    internal abstract val polygons: List<SvPolygon>

    fun intersection(other: SvGeometry): SvGeometry {
        val clipRings = other.polygons.map { it.shell.points }.filter { it.size >= 3 }
        return SvMultiPolygon(
            polygons.flatMap { polygon ->
                clipRings.map { clip ->
                    SvPolygon(
                        SvLineString(clip(polygon.shell.points, clip)),
                        polygon.holes.map { SvLineString(clip(it.points, clip)) }
                    )
                }
            }
        )
    }

    companion object {
        /** Sutherland-Hodgman: the part of [subject] inside the convex ring [clip]. */
        internal fun clip(subject: List<SvPoint>, clip: List<SvPoint>): List<SvPoint> {
            val ring = clip.open()
            val sign = if (signedArea(ring) >= 0) 1.0 else -1.0
            var output = subject.open()
            for (i in ring.indices) {
                if (output.isEmpty()) break
                val a = ring[i]
                val b = ring[(i + 1) % ring.size]
                val input = output
                output = ArrayList()
                fun inside(p: SvPoint) = sign * cross(a, b, p) >= 0
                for (j in input.indices) {
                    val current = input[j]
                    val previous = input[(j + input.size - 1) % input.size]
                    if (inside(current)) {
                        if (!inside(previous)) output.add(crossing(previous, current, a, b))
                        output.add(current)
                    } else if (inside(previous)) {
                        output.add(crossing(previous, current, a, b))
                    }
                }
            }
            return output
        }

        internal fun signedArea(points: List<SvPoint>): Double {
            val ring = points.open()
            var sum = 0.0
            for (i in ring.indices) {
                val p = ring[i]
                val q = ring[(i + 1) % ring.size]
                sum += p.x * q.y - q.x * p.y
            }
            return sum / 2
        }

        private fun List<SvPoint>.open() = if (size > 1 && first() == last()) dropLast(1) else this

        private fun cross(a: SvPoint, b: SvPoint, p: SvPoint) =
            (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x)

        private fun crossing(p: SvPoint, q: SvPoint, a: SvPoint, b: SvPoint): SvPoint {
            val d = (p.x - q.x) * (a.y - b.y) - (p.y - q.y) * (a.x - b.x)
            val t = ((p.x - a.x) * (a.y - b.y) - (p.y - a.y) * (a.x - b.x)) / d
            return SvPoint(p.x + t * (q.x - p.x), p.y + t * (q.y - p.y))
        }
    }
}

data class SvPoint(val x: Double, val y: Double)

data class SvLineString(val points: List<SvPoint> = emptyList())

class SvPolygon(
    val shell: SvLineString = SvLineString(),
    val holes: List<SvLineString> = emptyList()
) : SvGeometry() {
    override val area: Double
        get() = (abs(signedArea(shell.points)) - holes.sumOf { abs(signedArea(it.points)) }).coerceAtLeast(0.0)

    override val polygons: List<SvPolygon>
        get() = listOf(this)
}

class SvMultiPolygon(override val polygons: List<SvPolygon> = emptyList()) : SvGeometry() {
    override val area: Double
        get() = polygons.sumOf { it.area }
}
