/*
 * Collects stateless helpers: precondition and index checks that throw standard exceptions,
 * overflow-checked arithmetic, ASCII case conversion, color blending in linear light, date
 * formatting and Glide image loading. Many checks build their failure message with lenientFormat,
 * and the require/check forms build it only when the condition is false. The object also acts as a
 * Firebase component factory and as a task continuation that reads an instance ID token.
 */
package app.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.iid.Registrar
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.utils.DateTimePattern
import f5.r_2
import java.io.Closeable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.pow
import org.joda.time.DateTimeField
import org.joda.time.IllegalFieldValueException

object CommonUtils : r_2, ComponentFactory<Any?>, Continuation<Any?, Any?> {

    /**
     * Attribute ids for a PIN keypad view; a TypedArray obtained with this array returns each
     * value at that attribute's position here, so reordering changes those indices.
     */
    @JvmField
    val pinKeypadAttrs: IntArray = intArrayOf(
        R.attr.dotDiameter,
        R.attr.dotEmptyBackground,
        R.attr.dotFilledBackground,
        R.attr.dotSpacing,
        R.attr.indicatorType,
        R.attr.keypadButtonBackgroundDrawable,
        R.attr.keypadButtonSize,
        R.attr.keypadDeleteButtonDrawable,
        R.attr.keypadDeleteButtonPressedColor,
        R.attr.keypadDeleteButtonSize,
        R.attr.keypadHorizontalSpacing,
        R.attr.keypadShowDeleteButton,
        R.attr.keypadTextColor,
        R.attr.keypadTextSize,
        R.attr.keypadVerticalSpacing,
        R.attr.pinLength
    )

    /**
     * Rejects any long outside the 32-bit range instead of truncating it: 2147483648L throws,
     * while -2147483648L converts unchanged.
     */
    fun checkedToInt(value: Long): Int {
        if (value !in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) {
            throw ArithmeticException("Value cannot fit in an int: $value")
        }
        return value.toInt()
    }

    /**
     * Rethrows only virtual machine errors, ThreadDeath and linkage errors; any other throwable
     * returns normally, so the caller can go on to handle ordinary failures.
     */
    fun rethrowFatal(throwable: Throwable) {
        when (throwable) {
            is VirtualMachineError -> {
                throw throwable
            }

            is ThreadDeath -> {
                throw throwable
            }

            is LinkageError -> {
                throw throwable
            }

            else -> {}
        }
    }

    /**
     * Returns the same instance when no 'A'..'Z' occurs; otherwise it copies once at the first
     * uppercase letter and converts from there on. Flipping bit 0x20 turns 'A' (0x41) into 'a'
     * (0x61); other characters are left alone.
     */
    fun toLowerAscii(string: String): String {
        var length = string.length
        for (index in 0 until length) {
            val ch = string[index]
            if (ch in 'A'..'Z') {
                val arr = string.toCharArray()
                for (index in index until length) {
                    val ch = arr[index]
                    if (ch in 'A'..'Z') {
                        arr[index] = (ch.code xor 0x20).toChar()
                    }
                }
                return String(arr)
            }
        }
        return string
    }

    /**
     * Mirrors toLowerAscii for 'a'..'z', with the same copy on first change and the same bit flip,
     * so "aB" becomes "AB".
     */
    fun toUpperAscii(string: String): String {
        var length = string.length
        for (index in 0 until length) {
            val ch = string[index]
            if (ch in 'a'..'z') {
                val arr = string.toCharArray()
                for (index in index until length) {
                    val ch = arr[index]
                    if (ch in 'a'..'z') {
                        arr[index] = (ch.code xor 0x20).toChar()
                    }
                }
                return String(arr)
            }
        }
        return string
    }

    /**
     * Both bounds are inclusive: with bounds 1..12, 12 passes and 13 throws.
     */
    fun checkFieldRange(field: DateTimeField, value: Int, lowerBound: Int, upperBound: Int) {
        if (value < lowerBound || value > upperBound) {
            throw IllegalFieldValueException(
                field.type, value, lowerBound, upperBound
            )
        }
    }

    /**
     * Builds the message but throws nothing for a bad position; a negative position is reported
     * first, and a negative size throws IllegalArgumentException. For example, (7, 5, "end index")
     * gives "end index (7) must not be greater than size (5)".
     */
    fun badPositionMessage(position: Int, size: Int, description: String): String {
        return if (position < 0) {
            lenientFormat("%s (%s) must not be negative", description, position)
        } else if (size < 0) {
            throw IllegalArgumentException("negative size: $size")
        } else {
            lenientFormat(
                "%s (%s) must not be greater than size (%s)", description, position, size
            )
        }
    }

    /**
     * Valid element indexes run from 0 until size, so index == size fails here, unlike checkIndex:
     * (3, 3) throws "index (3) must be less than size (3)".
     */
    fun checkElementIndex(index: Int, size: Int): Int {
        if (index !in 0 until size) {
            val badIndexMessage = if (index < 0) {
                lenientFormat("%s (%s) must not be negative", "index", index)
            } else if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            } else {
                lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            }
            throw IndexOutOfBoundsException(badIndexMessage)
        }
        return index
    }

    /**
     * Accepts 0 <= start <= end <= size. The message blames the start index if it lies outside
     * 0..size, then the end index, and otherwise reports end before start: (3, 2, 5) gives "end
     * index (2) must not be less than start index (3)".
     */
    fun checkRangeIndexes(startIndex: Int, endIndex: Int, size: Int) {
        if (startIndex !in 0..endIndex || endIndex > size) {
            val badIndexMessage = if (startIndex in 0..size) {
                if (endIndex in 0..size)
                    lenientFormat(
                        "end index (%s) must not be less than start index (%s)", endIndex, startIndex
                    )
                else
                    badPositionMessage(endIndex, size, "end index")
            } else {
                badPositionMessage(startIndex, size, "start index")
            }
            throw IndexOutOfBoundsException(badIndexMessage)
        }
    }


    /**
     * With no pending throwable, close errors propagate; with one, they are attached as
     * suppressed, so the pending throwable stays the one reported. A null receiver does nothing.
     */
    fun closeAndSuppress(receiver: Closeable?, thrown: Throwable?) {
        if (receiver != null) {
            if (thrown == null) {
                receiver.close()
            } else {
                try {
                    receiver.close()
                } catch (closeException: Throwable) {
                    thrown.addSuppressed(closeException)
                }

            }
        }
    }

    // Interpolates two ARGB colors; RGB channels are blended in linear space.
    fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
        // Identical colors skip the conversion round trip and its rounding.
        return if (color1 == color2) {
            color1
        } else {
            // Alpha is interpolated directly, not linearized. Opaque black to opaque white at
            // ratio 0.5 gives linear 0.5 per channel, which converts back to about 0.735, i.e.
            // 187.5, rounded to 188, so the result is 0xFFBCBCBC rather than the 0xFF808080 of a
            // plain sRGB average.
            val startAlpha = (color1 shr 24 and 255).toFloat() / 255.0f
            val startRed = srgbToLinear((color1 shr 16 and 255).toFloat() / 255.0f)
            val startGreen = srgbToLinear((color1 shr 8 and 255).toFloat() / 255.0f)
            val startBlue = srgbToLinear((color1 and 255).toFloat() / 255.0f)
            val endRed = srgbToLinear((color2 shr 16 and 255).toFloat() / 255.0f)
            val endGreen = srgbToLinear((color2 shr 8 and 255).toFloat() / 255.0f)
            val endBlue = srgbToLinear((color2 and 255).toFloat() / 255.0f)
            val alpha = startAlpha + ratio * ((color2 shr 24 and 255).toFloat() / 255.0f - startAlpha)
            val red = startRed + ratio * (endRed - startRed)
            val green = startGreen + ratio * (endGreen - startGreen)
            val blue = startBlue + ratio * (endBlue - startBlue)
            val redOut = linearToSrgb(red) * 255.0f
            val greenOut = linearToSrgb(green) * 255.0f
            val blueOut = linearToSrgb(blue) * 255.0f
            (Math.round(alpha * 255.0f) shl 24) or
                    (Math.round(redOut) shl 16) or
                    (Math.round(greenOut) shl 8) or
                    Math.round(blueOut)
        }
    }


    /**
     * Decodes an sRGB channel in 0..1 to linear light: a linear segment up to 0.04045, then a 2.4
     * power curve. linearToSrgb inverts it.
     */
    fun srgbToLinear(input: Float): Float {
        return if (input <= 0.04045f) {
            input / 12.92f
        } else {
            ((input + 0.055f) / 1.055f).toDouble().pow(2.4000000953674316).toFloat()
        }
    }

    fun linearToSrgb(input: Float): Float {
        return if (input <= 0.0031308f) {
            input * 12.92f
        } else {
            (1.0549999475479126 * input.toDouble().pow(0.4166666567325592) - 0.054999999701976776).toFloat()
        }
    }

    /**
     * Creates new formatters on each call, so no SimpleDateFormat instance is shared between
     * calls. Output uses the device's default time zone, and any parse failure is printed and
     * yields null.
     */
    fun convertIso8601ToTime(dateString: String?): String? {
        val inputFormat: DateFormat =
            SimpleDateFormat(DateTimePattern.ISO8601_WITH_ZONE.pattern, Locale.getDefault())
        val outputFormat: DateFormat =
            SimpleDateFormat(DateTimePattern.TIME_ONLY.pattern, Locale.getDefault())
        outputFormat.timeZone = TimeZone.getDefault()

        try {
            val date = inputFormat.parse(dateString)
            return date?.let { outputFormat.format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Treats timestamp as epoch milliseconds, which DateFormat.format accepts as a Number. The
     * result is rendered in the default time zone, and a formatting exception is printed and gives
     * null.
     */
    fun formatDateTime(timestamp: Long): String? {
        val inputFormat: DateFormat =
            SimpleDateFormat(DateTimePattern.DATE_AND_TIME.pattern, Locale.getDefault())
        inputFormat.timeZone = TimeZone.getDefault()
        return try {
            inputFormat.format(timestamp)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Replaces each "%s" in turn with the next argument's string form. Extra arguments are
     * appended in square brackets and unmatched placeholders stay literal, so ("x=%s", 1, 2) gives
     * "x=1 [2]" and ("%s+%s", 1) gives "1+%s".
     */
    fun lenientFormat(template: String, vararg args: Any?): String {
        // The arguments are replaced in place by their string forms.
        @Suppress("UNCHECKED_CAST")
        val actualArgs = args as Array<Any?>
        for (a in actualArgs.indices) {
            val arg = actualArgs[a]
            // A throwing toString does not abort formatting: the failure is logged and the
            // argument is shown as "<ClassName@identityHashHex threw ExceptionClass>".
            actualArgs[a] = if (arg != null) try {
                arg.toString()
            } catch (e: Exception) {
                val objectToString = arg.javaClass.name + "@" + Integer.toHexString(System.identityHashCode(arg))
                Logger.getLogger("com.google.common.base.Strings")
                    .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                "<" + objectToString + " threw " + e.javaClass.name + ">"
            } else {
                "null"
            }
        }
        val builder = StringBuilder(template.length + 16 * actualArgs.size)
        var templateStart = 0
        var placeholderIndex = 0
        while (placeholderIndex < actualArgs.size) {
            val index: Int = template.indexOf("%s", templateStart)
            if (index == -1) {
                break
            }
            builder.append(template, templateStart, index)
            builder.append(actualArgs[placeholderIndex++])
            // Skips both characters of "%s", so the next search starts after this placeholder.
            templateStart = index + 2
        }
        builder.append(template, templateStart, template.length)
        if (placeholderIndex < actualArgs.size) {
            builder.append(" [")
            builder.append(actualArgs[placeholderIndex])
            for (i in placeholderIndex + 1 until actualArgs.size) {
                builder.append(", ")
                builder.append(actualArgs[i])
            }
            builder.append(']')
        }
        return builder.toString()
    }

    /**
     * Does nothing if either argument is null; Glide.with binds the request to the view's context.
     */
    fun loadImageInto(imageView: ImageView?, imageUrl: String?) {
        if (imageView != null && imageUrl != null) {
            Glide.with(imageView.context).load(imageUrl).into(imageView)
        }
    }

    /**
     * For positive m, a negative remainder is shifted into range: -7 % 3 is -1, which is returned
     * as 2.
     */
    fun floorMod(x: Long, m: Long): Long {
        val r: Long = x % m
        return if (r < 0L) r + m else r
    }

    /**
     * Folds the high 32 bits into the low 32 before truncating, so both halves affect the hash:
     * 0x100000001 hashes to 0.
     */
    fun hashLong(l: Long): Int {
        return (l xor (l ushr 32)).toInt()
    }

    /**
     * Negative exponents throw. An exponent of 31 yields Int.MIN_VALUE, and 32 or more yields 0
     * rather than a wrapped shift.
     */
    fun powerOfTwo(exponent: Int): Int {
        require(exponent >= 0) {
            StringBuilder(35).append("exponent").append(" (").append(exponent)
                .append(") must be >= 0").toString()
        }
        return if (exponent < 32) 1 shl exponent else 0
    }


    /**
     * Smallest power of two at or above a positive x: for 5, 4 has 29 leading zeros, 32 - 29 = 3,
     * giving 8; for 8, 7 also gives 8.
     */
    fun ceilingPowerOfTwo(x: Int): Int {
        return 1 shl (32 - Integer.numberOfLeadingZeros(x - 1))
    }

    /**
     * Overflow happens only when a and b share a sign and the sum's sign differs from a's;
     * Long.MAX_VALUE + 1 wraps negative and throws.
     */
    fun checkedAdd(a: Long, b: Long): Long {
        val result: Long = a + b
        if (a xor result < 0L && a xor b >= 0L) {
            throw ArithmeticException("The calculation caused an overflow: $a + $b")
        } else {
            return result
        }
    }

    /**
     * Zero is rejected too, and a null name prints as "null" in the message.
     */
    fun checkPositive(value: Int, name: String?): Int {
        if (value <= 0) {
            throw IllegalArgumentException("$name > 0 required but it was $value")
        }
        return value
    }


    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    fun checkArgumentWithMessage(expression: Boolean, errorMessage: Any?) {
        // The message object's toString runs only on failure; a null message gives "null".
        require(expression) { errorMessage.toString() }
    }

    fun checkArgumentFormatted(expression: Boolean, templateString: String, value: Any?) {
        require(expression) { lenientFormat(templateString, value) }
    }

    fun checkDurationNonNegative(expression: Boolean, duration: Long) {
        // A false expression throws, for example, "duration cannot be negative: -5 NANOSECONDS".
        require(expression) {
            lenientFormat(
                "duration cannot be negative: %s %s",
                duration,
                TimeUnit.NANOSECONDS
            )
        }
    }

    /**
     * Unlike checkElementIndex, index == size is accepted as a position: (5, 5) passes and (6, 5)
     * throws.
     */
    fun checkIndex(index: Int, size: Int): Int {
        if (index !in 0..size) {
            throw IndexOutOfBoundsException(badPositionMessage(index, size, "index"))
        } else {
            return index.toInt()
        }
    }

    fun checkState(expression: Boolean) {
        if (!expression) {
            throw IllegalStateException()
        }
    }

    fun checkStateWithMessage(expression: Boolean, errorMessage: Any?) {
        check(expression) { errorMessage.toString() }
    }

    fun checkStateFormatted(expression: Boolean, template: String, value: Long) {
        check(expression) { lenientFormat(template, value) }
    }

    fun checkStateTemplate(expression: Boolean, string: String, args: Any?) {
        check(expression) { lenientFormat(string, args) }
    }

    /**
     * Returns a non-null reference unchanged; null throws NullPointerException carrying
     * errorMessage's string form.
     */
    fun checkNotNull(reference: Any?, errorMessage: Any?): Any {
        if (reference == null) {
            throw NullPointerException(errorMessage.toString())
        } else {
            return reference
        }
    }

    /**
     * Gives the same result as nonNullEquals, but calls first.equals(null) when only second is
     * null, where nonNullEquals returns false without calling equals.
     */
    fun objectsEqual(first: Any?, second: Any?): Boolean {
        return first === second || first != null && first.equals(second)
    }

    fun nonNullEquals(first: Any?, second: Any?): Boolean {
        if (first === second) {
            return true
        }
        if (first != null && second != null) {
            return first.equals(second)
        }
        return false
    }


    fun isTrue(value: Boolean?): Boolean {
        return value == true
    }

    /**
     * Matches only the exact lowercase "true"; "True" and null give false.
     */
    fun isTrueString(value: String?): Boolean {
        return value == "true"
    }

    /**
     * Delegates component creation to the Firebase instance ID Registrar's component lambda.
     */
    override fun create(componentContainer: ComponentContainer): Any? {
        return Registrar.`_lambda$getComponents$0$Registrar`(componentContainer)
    }

    /**
     * Reads the completed task's result as an InstanceIdResult and returns its token. The cast
     * throws for any other result type, and reading the result of a failed task throws.
     */
    override fun then(task: Task<Any?>): Any? {
        return (task.result as InstanceIdResult).token
    }

}
