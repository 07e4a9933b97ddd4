/*
 * Maps one input to one output through a case chosen by mode, casting the input to the type that
 * case expects. The cases reset a UserState through copyWith, configure a JsonBuilder, pick
 * dispatchers out of coroutine context elements and run single-character tests. Others build a
 * JSON element descriptor, format a map entry and look up serializers. A failed cast throws
 * ClassCastException, and null input throws in every case that casts to a non-null type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.debug.internal.DebugProbesImpl
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.serializerOrNull
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

@OptIn(InternalSerializationApi::class)
class MultiCaseMapper(val mode: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (mode) {
            0 -> {
                val user = value as UserState
                UserState.copyWith(user, null, null, null, 0, null, null, null, 0, 0, null, 4094, false)
            }
            // Ignores the input and returns a fresh default UserState.
            1 -> {
                val user = value as UserState
                UserState()
            }
            2 -> UserState.copyWith(value as UserState, null, null, null, 0, null, null, null, 0, 0, null, 4031)
            3 -> {
                val user = value as UserState
                // A retained user comes back as the same instance; any other user is copied
                // through copyWith.
                if (!user.isRetained) UserState.copyWith(user, null, null, null, 0, null, null, null, 0, 0, null, 2047) else user
            }
            4 -> {
                val scope = value as Any
                Unit
            }
            5 -> value as Any
            6 -> {
                val builder = value as JsonBuilder
                builder.ignoreUnknownKeys = true
                Unit
            }
            // Safe cast: an element that is not a CoroutineDispatcher yields null instead of
            // throwing.
            7 -> (value as CoroutineContext.Element) as? CoroutineDispatcher
            8 -> (value as DebugProbesImpl.CoroutineOwner<*>).info.sequenceNumber
            9 -> (value as CoroutineContext.Element) as? ExecutorCoroutineDispatcher
            // Only the ASCII digits count; other Unicode digits return false.
            10 -> (value as Char) in '0'..'9'
            11 -> (value as Char) == ':'
            12 -> (value as Char) == '-'
            13 -> (value as Char) == ':'
            14 -> (value as Char).let { it == 'T' || it == 't' }
            15 -> (value as Char) == '-'
            // Adds the five element descriptors in this order, and each element's index in the
            // resulting descriptor is its position here.
            16 -> (value as ClassSerialDescriptorBuilder).run {
                element("JsonPrimitive", JsonPrimitive.serializer().descriptor)
                element("JsonNull", JsonNull.serializer().descriptor)
                element("JsonLiteral", PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING))
                element("JsonObject", JsonObject.serializer().descriptor)
                element("JsonArray", JsonArray.serializer().descriptor)
            }
            // The key is written through JsonPrimitive's string form, which quotes it, and the
            // value through its own toString, so key a with value 1 gives the text "a":1.
            17 -> (value as Map.Entry<*, *>).let { "${JsonPrimitive(it.key as String)}:${it.value}" }
            18 -> {
                val receiver = value as SemanticsPropertyReceiver
                receiver.isTraversalGroup = true
                Unit
            }
            19 -> { value as ClassSerialDescriptorBuilder; Unit }
            20 -> { value as ClassSerialDescriptorBuilder; Unit }
            // Returns null instead of throwing when no serializer is found for the class; case 22
            // also wraps a found serializer as nullable.
            21 -> (value as KClass<Any>).serializerOrNull()
            22 -> (value as KClass<Any>).serializerOrNull()?.nullable
            else -> {
                // Unlike case 6, this default case also turns on encodeDefaults.
                val builder = value as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.encodeDefaults = true
                Unit
            }
        }
    }
}
