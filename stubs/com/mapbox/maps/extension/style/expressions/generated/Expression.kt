// Stand-in for Mapbox Maps SDK v10's style expressions (com.mapbox.maps): an expression is kept as
// its operator and operands, and reads back as the JSON array that Mapbox's style spec gives it.
package com.mapbox.maps.extension.style.expressions.generated

import org.json.JSONArray
import org.json.JSONObject

class Expression private constructor(
    /** The operator, or null for a literal. */
    val operator: String?,
    val arguments: List<Any?>
) {
    fun isLiteral(): Boolean = operator == null

    /** The literal's value; null for an operator. */
    fun getLiteral(): Any? = if (operator == null) arguments.firstOrNull() else null

    fun toJsonValue(): Any? {
        if (operator == null) {
            val v = arguments.firstOrNull()
            return if (v is List<*>) JSONArray().put("literal").put(JSONArray(v)) else v ?: JSONObject.NULL
        }
        val array = JSONArray().put(operator)
        for (a in arguments) array.put(if (a is Expression) a.toJsonValue() else a)
        return array
    }

    fun toJson(): String = toJsonValue().toString()

    override fun toString(): String = toJson()

    override fun equals(other: Any?): Boolean = other is Expression && other.toJson() == toJson()

    override fun hashCode(): Int = toJson().hashCode()

    /** Builds one operator's operands in order. */
    open class ExpressionBuilder(private val operator: String) {
        protected val arguments = ArrayList<Expression>()

        fun addArgument(expression: Expression) = apply { arguments.add(expression) }

        private fun nested(op: String, block: ExpressionBuilder.() -> Unit) =
            addArgument(ExpressionBuilder(op).apply(block).build())

        fun literal(value: String) = addArgument(Expression.literal(value))
        fun literal(value: Long) = addArgument(Expression.literal(value))
        fun literal(value: Double) = addArgument(Expression.literal(value))
        fun literal(value: Boolean) = addArgument(Expression.literal(value))
        fun get(key: String) = addArgument(Expression.get(key))
        fun zoom() = addArgument(Expression.zoom())
        fun color(color: Int) = addArgument(Expression.color(color))
        fun rgba(red: Double, green: Double, blue: Double, alpha: Double) =
            addArgument(Expression.rgba(red, green, blue, alpha))
        fun all(block: ExpressionBuilder.() -> Unit) = nested("all", block)
        fun any(block: ExpressionBuilder.() -> Unit) = nested("any", block)
        fun not(block: ExpressionBuilder.() -> Unit) = nested("!", block)
        fun eq(block: ExpressionBuilder.() -> Unit) = nested("==", block)
        fun neq(block: ExpressionBuilder.() -> Unit) = nested("!=", block)
        fun lt(block: ExpressionBuilder.() -> Unit) = nested("<", block)
        fun lte(block: ExpressionBuilder.() -> Unit) = nested("<=", block)
        fun gt(block: ExpressionBuilder.() -> Unit) = nested(">", block)
        fun gte(block: ExpressionBuilder.() -> Unit) = nested(">=", block)
        fun match(block: ExpressionBuilder.() -> Unit) = nested("match", block)

        /** A stop's operands (the input, then the output) go straight into this expression. */
        fun stop(block: ExpressionBuilder.() -> Unit) = apply {
            arguments.addAll(ExpressionBuilder("stop").apply(block).arguments)
        }

        fun build(): Expression = Expression(operator, ArrayList(arguments))
    }

    class InterpolatorBuilder(operator: String) : ExpressionBuilder(operator) {
        fun linear() = addArgument(Expression("linear", emptyList()))
        fun exponential(base: Double) = addArgument(Expression("exponential", listOf(literal(base))))
    }

    companion object {
        @JvmStatic fun literal(value: String) = Expression(null, listOf(value))
        @JvmStatic fun literal(value: Long) = Expression(null, listOf(value))
        @JvmStatic fun literal(value: Double) = Expression(null, listOf(value))
        @JvmStatic fun literal(value: Boolean) = Expression(null, listOf(value))
        @JvmStatic fun literal(value: List<Any>) = Expression(null, listOf(value))
        @JvmStatic fun get(key: String) = Expression("get", listOf(literal(key)))
        @JvmStatic fun zoom() = Expression("zoom", emptyList())

        @JvmStatic fun color(color: Int): Expression = rgba(
            ((color shr 16) and 0xff).toDouble(), ((color shr 8) and 0xff).toDouble(),
            (color and 0xff).toDouble(), ((color ushr 24) and 0xff) / 255.0)

        @JvmStatic fun rgba(red: Double, green: Double, blue: Double, alpha: Double) =
            Expression("rgba", listOf(literal(red), literal(green), literal(blue), literal(alpha)))

        @JvmStatic fun all(vararg expressions: Expression) = Expression("all", expressions.toList())
        @JvmStatic fun all(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("all").apply(block).build()
        @JvmStatic fun any(vararg expressions: Expression) = Expression("any", expressions.toList())
        @JvmStatic fun not(expression: Expression) = Expression("!", listOf(expression))
        @JvmStatic fun not(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("!").apply(block).build()
        @JvmStatic fun eq(vararg expressions: Expression) = Expression("==", expressions.toList())
        @JvmStatic fun eq(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("==").apply(block).build()
        @JvmStatic fun neq(vararg expressions: Expression) = Expression("!=", expressions.toList())
        @JvmStatic fun gte(vararg expressions: Expression) = Expression(">=", expressions.toList())
        @JvmStatic fun lt(vararg expressions: Expression) = Expression("<", expressions.toList())
        @JvmStatic fun match(vararg expressions: Expression) = Expression("match", expressions.toList())
        @JvmStatic fun match(block: ExpressionBuilder.() -> Unit) = ExpressionBuilder("match").apply(block).build()
        @JvmStatic fun toString(expression: Expression) = Expression("to-string", listOf(expression))
        @JvmStatic fun interpolate(block: InterpolatorBuilder.() -> Unit) =
            InterpolatorBuilder("interpolate").apply(block).build()
    }
}
