/*
 * Extension functions that build an explicit Intent aimed at the activity class named by the
 * reified type parameter T, and start it from an Activity, a Fragment or a plain Context, or just
 * return it. Every variant takes the same steps in the same order: create the Intent from the
 * receiver and T::class.java, replace its flags if given, merge the given Bundle, add typed
 * key/value pairs, then launch. Fragment variants work through the host activity and return null
 * instead of starting anything when that activity is null. Pair values are sorted by runtime type
 * onto a matching putExtra overload, and types that match no branch are dropped without error.
 */
package com.vallatro.proparking.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Simplest launcher: no per-key values, just optional flags and a Bundle. Because the function is
 * inline with a reified T, a call such as startKtxActivity<DetailActivity>() resolves
 * T::class.java at the call site without a Class argument.
 */
inline fun <reified T : Activity> Activity.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
) {
    val intent = Intent(this, T::class.java)
    // Assigning intent.flags replaces every flag already on the Intent instead of OR-ing into
    // them, so pass the full combined mask, for example FLAG_ACTIVITY_NEW_TASK or
    // FLAG_ACTIVITY_CLEAR_TOP together.
    flags?.also { intent.flags = it }
    // putExtras copies the Bundle's entries into the Intent's own extras, so changes made to the
    // Bundle after this call do not reach the launched activity.
    extra?.also { intent.putExtras(it) }
    startActivity(intent)
}

/**
 * The Fragment's activity serves only as the Context for the Intent. The launch itself goes
 * through the Fragment's own startActivity.
 */
inline fun <reified T : Activity> Fragment.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
): Unit? {
    // let returns Unit once the activity has been started and the safe call yields null when the
    // fragment has no activity. Callers can test the result against null to tell whether anything
    // was launched.
    return this.activity?.let {
        val intent = Intent(it, T::class.java)
        flags?.also { intent.flags = it }
        extra?.also { intent.putExtras(it) }
        startActivity(intent)
    }
}

/**
 * Works with any Context, such as an Application or a Service.
 */
inline fun <reified T : Activity> Context.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
) {
    val intent = Intent(this, T::class.java)
    // On the platform, starting an activity from a Context that is not an Activity needs
    // FLAG_ACTIVITY_NEW_TASK. Since flags are replaced rather than added, that flag must be part
    // of the value passed in here.
    flags?.also { intent.flags = it }

    extra?.also { intent.putExtras(it) }
    startActivity(intent)
}

/**
 * Same as the Bundle-only Activity launcher, plus one key/value pair whose value is typed at run
 * time. The value parameter has no default, so a call that omits it resolves to the first overload
 * instead.
 */
inline fun <reified T : Activity> Activity.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
    value: Pair<String, Any?>?,
) {
    // Wraps the single pair in a one-element list so it runs through the same loop as the list
    // overloads. A null pair stays in the list as null and is skipped below, so the activity still
    // starts, with only the flags and Bundle.
    val values = arrayListOf(value)
    val intent = Intent(this, T::class.java)

    flags?.also { intent.flags = it }

    extra?.also { intent.putExtras(it) }
    values.also {
        it.forEach {
            it?.also {
                // The first matching branch wins, so the order of the checks decides which
                // putExtra overload is used. A String reaches the String branch before
                // CharSequence. An ArrayList compiles against the Serializable overload. A null
                // value, or a type matching no branch, falls to else and the key is not written at
                // all. Pairs are applied after the Bundle, so a pair whose key also appears in the
                // Bundle wins: a Bundle with "id"=1 and the pair ("id", 2) leave 2 on the Intent.
                when (val argument = it.second) {
                    is Int -> intent.putExtra(it.first, argument)
                    is Byte -> intent.putExtra(it.first, argument)
                    is Char -> intent.putExtra(it.first, argument)
                    is Short -> intent.putExtra(it.first, argument)
                    is Boolean -> intent.putExtra(it.first, argument)
                    is Long -> intent.putExtra(it.first, argument)
                    is Float -> intent.putExtra(it.first, argument)
                    is Double -> intent.putExtra(it.first, argument)
                    is String -> intent.putExtra(it.first, argument)
                    is CharSequence -> intent.putExtra(it.first, argument)
                    is Parcelable -> intent.putExtra(it.first, argument)
                    is Array<*> -> intent.putExtra(it.first, argument)
                    is ArrayList<*> -> intent.putExtra(it.first, argument)
                    is Serializable -> intent.putExtra(it.first, argument)
                    is BooleanArray -> intent.putExtra(it.first, argument)
                    is ByteArray -> intent.putExtra(it.first, argument)
                    is ShortArray -> intent.putExtra(it.first, argument)
                    is CharArray -> intent.putExtra(it.first, argument)
                    is IntArray -> intent.putExtra(it.first, argument)
                    is LongArray -> intent.putExtra(it.first, argument)
                    is FloatArray -> intent.putExtra(it.first, argument)
                    is DoubleArray -> intent.putExtra(it.first, argument)
                    is Bundle -> intent.putExtra(it.first, argument)
                    is Intent -> intent.putExtra(it.first, argument)
                    else -> Unit
                }
            }
        }
    }
    startActivity(intent)
}

/**
 * Fragment counterpart of the single-pair launcher. It returns null without building an Intent
 * when the fragment's activity is null.
 */
inline fun <reified T : Activity> Fragment.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
    value: Pair<String, Any?>?,
): Unit? {
    // Everything inside let, including building the Intent, runs only when the host activity is
    // non-null.
    return this.activity?.let {
        val values = arrayListOf(value)
        val intent = Intent(it, T::class.java)

        flags?.also { intent.flags = it }

        extra?.also { intent.putExtras(it) }
        values.also {
            it.forEach {
                it?.also {
                    // Same type dispatch as the Activity single-pair launcher. Any change to the
                    // supported value types has to be made in every copy of this when block in
                    // this file.
                    when (val argument = it.second) {
                        is Int -> intent.putExtra(it.first, argument)
                        is Byte -> intent.putExtra(it.first, argument)
                        is Char -> intent.putExtra(it.first, argument)
                        is Short -> intent.putExtra(it.first, argument)
                        is Boolean -> intent.putExtra(it.first, argument)
                        is Long -> intent.putExtra(it.first, argument)
                        is Float -> intent.putExtra(it.first, argument)
                        is Double -> intent.putExtra(it.first, argument)
                        is String -> intent.putExtra(it.first, argument)
                        is CharSequence -> intent.putExtra(it.first, argument)
                        is Parcelable -> intent.putExtra(it.first, argument)
                        is Array<*> -> intent.putExtra(it.first, argument)
                        is ArrayList<*> -> intent.putExtra(it.first, argument)
                        is Serializable -> intent.putExtra(it.first, argument)
                        is BooleanArray -> intent.putExtra(it.first, argument)
                        is ByteArray -> intent.putExtra(it.first, argument)
                        is ShortArray -> intent.putExtra(it.first, argument)
                        is CharArray -> intent.putExtra(it.first, argument)
                        is IntArray -> intent.putExtra(it.first, argument)
                        is LongArray -> intent.putExtra(it.first, argument)
                        is FloatArray -> intent.putExtra(it.first, argument)
                        is DoubleArray -> intent.putExtra(it.first, argument)
                        is Bundle -> intent.putExtra(it.first, argument)
                        is Intent -> intent.putExtra(it.first, argument)
                        else -> Unit
                    }
                }
            }
        }
        startActivity(intent)
    }
}

/**
 * Context counterpart of the single-pair launcher. A non-Activity receiver needs
 * FLAG_ACTIVITY_NEW_TASK in flags, because flags overwrite those on the Intent.
 */
inline fun <reified T : Activity> Context.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
    value: Pair<String, Any?>?,
) {
    // A null pair still gives a one-element list, and the loop below skips that null element.
    val values = arrayListOf(value)
    val intent = Intent(this, T::class.java)
    flags?.also { intent.flags = it }
    extra?.also { intent.putExtras(it) }
    values.also {
        it.forEach {
            it?.also {
                when (val argument = it.second) {
                    is Int -> intent.putExtra(it.first, argument)
                    is Byte -> intent.putExtra(it.first, argument)
                    is Char -> intent.putExtra(it.first, argument)
                    is Short -> intent.putExtra(it.first, argument)
                    is Boolean -> intent.putExtra(it.first, argument)
                    is Long -> intent.putExtra(it.first, argument)
                    is Float -> intent.putExtra(it.first, argument)
                    is Double -> intent.putExtra(it.first, argument)
                    is String -> intent.putExtra(it.first, argument)
                    is CharSequence -> intent.putExtra(it.first, argument)
                    is Parcelable -> intent.putExtra(it.first, argument)
                    is Array<*> -> intent.putExtra(it.first, argument)
                    is ArrayList<*> -> intent.putExtra(it.first, argument)
                    is Serializable -> intent.putExtra(it.first, argument)
                    is BooleanArray -> intent.putExtra(it.first, argument)
                    is ByteArray -> intent.putExtra(it.first, argument)
                    is ShortArray -> intent.putExtra(it.first, argument)
                    is CharArray -> intent.putExtra(it.first, argument)
                    is IntArray -> intent.putExtra(it.first, argument)
                    is LongArray -> intent.putExtra(it.first, argument)
                    is FloatArray -> intent.putExtra(it.first, argument)
                    is DoubleArray -> intent.putExtra(it.first, argument)
                    is Bundle -> intent.putExtra(it.first, argument)
                    is Intent -> intent.putExtra(it.first, argument)
                    else -> Unit
                }
            }
        }
    }
    startActivity(intent)
}

/**
 * List form of the Activity launcher. A null list, an empty list and null entries are each
 * skipped, so the Intent can still start with only flags and Bundle.
 */
inline fun <reified T : Activity> Activity.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
    values: List<Pair<String, Any?>?>?,
) {
    val intent = Intent(this, T::class.java)

    flags?.also { intent.flags = it }
    extra?.also { intent.putExtras(it) }
    // Pairs are applied in list order, so when a key appears twice the later pair overwrites the
    // earlier one: [("page", 1), ("page", 3)] leaves 3 on the Intent.
    values?.also {
        it.forEach {
            it?.also {
                // First matching branch wins. Values of an unlisted type, and null values, fall to
                // else and leave the key absent rather than set to null.
                when (val argument = it.second) {
                    is Int -> intent.putExtra(it.first, argument)
                    is Byte -> intent.putExtra(it.first, argument)
                    is Char -> intent.putExtra(it.first, argument)
                    is Short -> intent.putExtra(it.first, argument)
                    is Boolean -> intent.putExtra(it.first, argument)
                    is Long -> intent.putExtra(it.first, argument)
                    is Float -> intent.putExtra(it.first, argument)
                    is Double -> intent.putExtra(it.first, argument)
                    is String -> intent.putExtra(it.first, argument)
                    is CharSequence -> intent.putExtra(it.first, argument)
                    is Parcelable -> intent.putExtra(it.first, argument)
                    is Array<*> -> intent.putExtra(it.first, argument)
                    is ArrayList<*> -> intent.putExtra(it.first, argument)
                    is Serializable -> intent.putExtra(it.first, argument)
                    is BooleanArray -> intent.putExtra(it.first, argument)
                    is ByteArray -> intent.putExtra(it.first, argument)
                    is ShortArray -> intent.putExtra(it.first, argument)
                    is CharArray -> intent.putExtra(it.first, argument)
                    is IntArray -> intent.putExtra(it.first, argument)
                    is LongArray -> intent.putExtra(it.first, argument)
                    is FloatArray -> intent.putExtra(it.first, argument)
                    is DoubleArray -> intent.putExtra(it.first, argument)
                    is Bundle -> intent.putExtra(it.first, argument)
                    is Intent -> intent.putExtra(it.first, argument)
                    else -> Unit
                }
            }
        }
    }
    startActivity(intent)
}

/**
 * Fragment form of the list launcher. It yields null when the host activity is null and Unit once
 * the activity is started.
 */
inline fun <reified T : Activity> Fragment.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
    values: List<Pair<String, Any?>?>?,
): Unit? {
    // The host activity supplies the Context for the Intent only. startActivity below is the
    // Fragment's own method.
    return this.activity?.let {
        val intent = Intent(it, T::class.java)

        flags?.also { intent.flags = it }
        extra?.also { intent.putExtras(it) }
        values?.also {
            it.forEach {
                it?.also {
                    when (val argument = it.second) {
                        is Int -> intent.putExtra(it.first, argument)
                        is Byte -> intent.putExtra(it.first, argument)
                        is Char -> intent.putExtra(it.first, argument)
                        is Short -> intent.putExtra(it.first, argument)
                        is Boolean -> intent.putExtra(it.first, argument)
                        is Long -> intent.putExtra(it.first, argument)
                        is Float -> intent.putExtra(it.first, argument)
                        is Double -> intent.putExtra(it.first, argument)
                        is String -> intent.putExtra(it.first, argument)
                        is CharSequence -> intent.putExtra(it.first, argument)
                        is Parcelable -> intent.putExtra(it.first, argument)
                        is Array<*> -> intent.putExtra(it.first, argument)
                        is ArrayList<*> -> intent.putExtra(it.first, argument)
                        is Serializable -> intent.putExtra(it.first, argument)
                        is BooleanArray -> intent.putExtra(it.first, argument)
                        is ByteArray -> intent.putExtra(it.first, argument)
                        is ShortArray -> intent.putExtra(it.first, argument)
                        is CharArray -> intent.putExtra(it.first, argument)
                        is IntArray -> intent.putExtra(it.first, argument)
                        is LongArray -> intent.putExtra(it.first, argument)
                        is FloatArray -> intent.putExtra(it.first, argument)
                        is DoubleArray -> intent.putExtra(it.first, argument)
                        is Bundle -> intent.putExtra(it.first, argument)
                        is Intent -> intent.putExtra(it.first, argument)
                        else -> Unit
                    }
                }
            }
        }
        startActivity(intent)
    }
}

/**
 * Context form of the list launcher. The FLAG_ACTIVITY_NEW_TASK requirement for non-Activity
 * contexts applies here as well.
 */
inline fun <reified T : Activity> Context.startKtxActivity(
    flags: Int? = null,
    extra: Bundle? = null,
    values: List<Pair<String, Any?>?>?,
) {
    val intent = Intent(this, T::class.java)
    flags?.also { intent.flags = it }
    extra?.also { intent.putExtras(it) }
    values?.also {
        it.forEach {
            it?.also {
                when (val argument = it.second) {
                    is Int -> intent.putExtra(it.first, argument)
                    is Byte -> intent.putExtra(it.first, argument)
                    is Char -> intent.putExtra(it.first, argument)
                    is Short -> intent.putExtra(it.first, argument)
                    is Boolean -> intent.putExtra(it.first, argument)
                    is Long -> intent.putExtra(it.first, argument)
                    is Float -> intent.putExtra(it.first, argument)
                    is Double -> intent.putExtra(it.first, argument)
                    is String -> intent.putExtra(it.first, argument)
                    is CharSequence -> intent.putExtra(it.first, argument)
                    is Parcelable -> intent.putExtra(it.first, argument)
                    is Array<*> -> intent.putExtra(it.first, argument)
                    is ArrayList<*> -> intent.putExtra(it.first, argument)
                    is Serializable -> intent.putExtra(it.first, argument)
                    is BooleanArray -> intent.putExtra(it.first, argument)
                    is ByteArray -> intent.putExtra(it.first, argument)
                    is ShortArray -> intent.putExtra(it.first, argument)
                    is CharArray -> intent.putExtra(it.first, argument)
                    is IntArray -> intent.putExtra(it.first, argument)
                    is LongArray -> intent.putExtra(it.first, argument)
                    is FloatArray -> intent.putExtra(it.first, argument)
                    is DoubleArray -> intent.putExtra(it.first, argument)
                    is Bundle -> intent.putExtra(it.first, argument)
                    is Intent -> intent.putExtra(it.first, argument)
                    else -> Unit
                }
            }
        }
    }
    startActivity(intent)
}

/**
 * Starts T for a result that the caller matches by requestCode in its onActivityResult. There is
 * no per-key pair support here, so values must travel in the Bundle.
 */
inline fun <reified T : Activity> Activity.startKtxActivityForResult(
    requestCode: Int,
    flags: Int? = null,
    extra: Bundle? = null,
) {
    val intent = Intent(this, T::class.java)
    flags?.also { intent.flags = it }
    extra?.also { intent.putExtras(it) }
    // The same requestCode is handed back with the result, so codes must be distinct among
    // concurrent requests from this activity.
    startActivityForResult(intent, requestCode)
}

/**
 * Fragment form of the result launcher. It returns null without launching when the host activity
 * is null.
 */
inline fun <reified T : Activity> Fragment.startKtxActivityForResult(
    requestCode: Int,
    flags: Int? = null,
    extra: Bundle? = null,
): Unit? {
    return this.activity?.let {
        val intent = Intent(it, T::class.java)
        flags?.also { intent.flags = it }
        extra?.also { intent.putExtras(it) }
        // This calls the Fragment's own startActivityForResult, so the result is delivered to this
        // fragment's onActivityResult rather than only to the host activity.
        startActivityForResult(intent, requestCode)
    }
}

/**
 * Builds but does not start the Intent. T is bounded by Context rather than Activity, so the
 * target can be any Context subclass, and launching is left to the caller.
 */
inline fun <reified T : Context> Context.getIntent(flags: Int? = null, extra: Bundle? = null): Intent {
    val intent = Intent(this, T::class.java)
    flags?.also { intent.flags = it }

    extra?.also { intent.putExtras(it) }
    return intent
}

/**
 * Intent builder with the same Bundle-then-pairs order as the list launchers. Pairs override
 * Bundle entries with the same key, and later pairs override earlier ones.
 */
inline fun <reified T : Context> Context.getIntent(
    flags: Int? = null,
    extra: Bundle? = null,
    pairs: List<Pair<String, Any?>?>?,
): Intent {
    val intent = Intent(this, T::class.java)
    flags?.also { intent.flags = it }

    extra?.also { intent.putExtras(it) }
    pairs?.also {
        it.forEach {
            it?.also {
                // Same first-match dispatch as the launchers. Unsupported or null values add no
                // extra at all.
                when (val argument = it.second) {
                    is Int -> intent.putExtra(it.first, argument)
                    is Byte -> intent.putExtra(it.first, argument)
                    is Char -> intent.putExtra(it.first, argument)
                    is Short -> intent.putExtra(it.first, argument)
                    is Boolean -> intent.putExtra(it.first, argument)
                    is Long -> intent.putExtra(it.first, argument)
                    is Float -> intent.putExtra(it.first, argument)
                    is Double -> intent.putExtra(it.first, argument)
                    is String -> intent.putExtra(it.first, argument)
                    is CharSequence -> intent.putExtra(it.first, argument)
                    is Parcelable -> intent.putExtra(it.first, argument)
                    is Array<*> -> intent.putExtra(it.first, argument)
                    is ArrayList<*> -> intent.putExtra(it.first, argument)
                    is Serializable -> intent.putExtra(it.first, argument)
                    is BooleanArray -> intent.putExtra(it.first, argument)
                    is ByteArray -> intent.putExtra(it.first, argument)
                    is ShortArray -> intent.putExtra(it.first, argument)
                    is CharArray -> intent.putExtra(it.first, argument)
                    is IntArray -> intent.putExtra(it.first, argument)
                    is LongArray -> intent.putExtra(it.first, argument)
                    is FloatArray -> intent.putExtra(it.first, argument)
                    is DoubleArray -> intent.putExtra(it.first, argument)
                    is Bundle -> intent.putExtra(it.first, argument)
                    is Intent -> intent.putExtra(it.first, argument)
                    else -> Unit
                }
            }
        }
    }
    // The Intent is returned as built, so the caller may still add extras or flags before using
    // it.
    return intent
}
