package app.fenleto.tv2

import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlin.time.InstantKt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.debug.internal.DebugProbesImpl
import kotlinx.serialization.SerializersCacheKt
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorsKt
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElementSerializer
import kotlinx.serialization.json.JsonObject

/**
 * Each mode selects one fixed mapping, and any mode above 22 falls to the last branch.
 */
class MultiCaseMapper(val mode: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (mode) {
            0 -> {
                val user = value as UserState
                UserState.copyWith(user, null, null, null, 0, null, null, null, 0, 0, null, 4094)
            }
            1 -> {
                val user = value as UserState
                // The input is ignored and a fresh default state is returned.
                UserState()
            }
            2 -> UserState.copyWith(value as UserState, null, null, null, 0, null, null, null, 0, 0, null, 4031)
            3 -> {
                val user = value as UserState
                // Retained users are returned unchanged, and others are reset through copyWith.
                if (!user.isRetained) UserState.copyWith(user, null, null, null, 0, null, null, null, 0, 0, null, 2047) else user
            }
            4 -> {
                val scope = value as ReceiverScope
                // Only checks the receiver type and returns Unit.
                Unit
            }
            // Passes the value through after a cast check.
            5 -> value as Payload
            6 -> {
                val builder = value as JsonBuilder
                // Lets decoding skip JSON fields that have no matching property.
                builder.ignoreUnknownKeys = true
                Unit
            }
            7 -> CoroutineDispatcher.Key.a(value as CoroutineContext.Element)
            8 -> DebugProbesImpl.b(value as DebugProbesImpl.CoroutineOwner<*>)
            9 -> ExecutorCoroutineDispatcher.Key.a(value as CoroutineContext.Element)
            10 -> InstantKt.f(value as Char)
            11 -> InstantKt.e(value as Char)
            12 -> InstantKt.a(value as Char)
            13 -> InstantKt.d(value as Char)
            14 -> InstantKt.c(value as Char)
            15 -> InstantKt.b(value as Char)
            16 -> JsonElementSerializer.a(value as ClassSerialDescriptorBuilder)
            17 -> JsonObject.a(value as Map.Entry<*, *>)
            18 -> {
                val receiver = value as SemanticsReceiver
                SemanticsKeys.flagKey.set(receiver, true)
                Unit
            }
            19 -> SerialDescriptorsKt.a(value as ClassSerialDescriptorBuilder)
            20 -> SerialDescriptorsKt.b(value as ClassSerialDescriptorBuilder)
            21 -> SerializersCacheKt.a(value as KClass<*>)
            22 -> SerializersCacheKt.b(value as KClass<*>)
            else -> {
                val builder = value as JsonBuilder
                builder.ignoreUnknownKeys = true
                // Also writes properties that hold their default values.
                builder.encodeDefaults = true
                Unit
            }
        }
    }
}
