/*
 * Serializes UserState as a structure of twelve elements, indexed 0 to 11, using the descriptor
 * that is built once in init and passed to every encoder and decoder call. childSerializers,
 * deserialize, serialize and the descriptor all share the same index order, so a change in one
 * must be made in all of them. deserialize accepts elements in any order and records which ones
 * arrived in a bit mask handed to the UserState constructor. serialize leaves out an element that
 * equals its default unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object UserStateSerializer : GeneratedSerializer<UserState> {
   /**
    * Assigned in init, which runs before any member of the object can be used.
    */
   override val descriptor: SerialDescriptor
   /**
    * Element serializers in descriptor index order. The three collection fields reuse
    * UserState.fieldSerializers entries 1 to 3, and the four String fields are wrapped as
    * nullable.
    */
   override fun childSerializers(): Array<KSerializer<*>> {
      val progressSerializer : KSerializer<*> = UserState.fieldSerializers[1];
      val favoritesSerializer : KSerializer<*> = UserState.fieldSerializers[2];
      val historySerializer : KSerializer<*> = UserState.fieldSerializers[3];
      val stringSerializer : KSerializer<String> = String.serializer();
      val lastCheckInSerializer : KSerializer<*> = stringSerializer.nullable;
      val userNameSerializer : KSerializer<*> = stringSerializer.nullable;
      val subtitleLangSerializer : KSerializer<*> = stringSerializer.nullable;
      val lastWatchDaySerializer : KSerializer<*> = stringSerializer.nullable;
      // Array position must equal the element index, for example 0 onboarded, 4 coins, 8
      // subtitleSize, 9 streak and 11 coldOpenSeen.
      return arrayOf<KSerializer<*>>(Boolean.serializer(), progressSerializer, favoritesSerializer, historySerializer, Int.serializer(), lastCheckInSerializer, userNameSerializer, subtitleLangSerializer, Int.serializer(), Int.serializer(), lastWatchDaySerializer, Boolean.serializer());
   }
   /**
    * Reads all elements either sequentially or by asking the decoder for each next index. Any
    * field never read keeps its local placeholder, and seenMask goes to the constructor together
    * with the values.
    */
   override fun deserialize(decoder: Decoder): UserState {
      // These starting values only fill absent elements. They are not the defaults that serialize
      // compares against: coins is 60 and subtitleSize is 2 there, but both are 0 here.
      var onboarded : Boolean = false;
      var progressMs : Map<*, *>? = null;
      var favorites : List<*>? = null;
      var history : List<*>? = null;
      var coins : Int = 0;
      var lastCheckIn : String? = null;
      var userName : String? = null;
      var subtitleLang : String? = null;
      var subtitleSize : Int = 0;
      var streak : Int = 0;
      var lastWatchDay : String? = null;
      var coldOpenSeen : Boolean = false;
      // One bit per element that was present in the input.
      var seenMask : Int = 0;
      // Every element read must come after beginStructure and before the matching endStructure
      // below.
      val composite : CompositeDecoder = decoder.beginStructure(descriptor);
      // Entries 1 to 3 are typed KSerializer<Any?>, so each decoded collection is cast to Map or
      // List where it is read.
      val serializers : Array<KSerializer<Any?>> = UserState.fieldSerializers;
      // A format returns true here only when it supplies every element in index order. All twelve
      // are then read in sequence without asking for indices.
      if (composite.decodeSequentially()) {
         onboarded = composite.decodeBooleanElement(descriptor, 0);
         progressMs = composite.decodeSerializableElement(descriptor, 1, serializers[1], null) as Map<*, *>?;
         favorites = composite.decodeSerializableElement(descriptor, 2, serializers[2], null) as List<*>?;
         history = composite.decodeSerializableElement(descriptor, 3, serializers[3], null) as List<*>?;
         coins = composite.decodeIntElement(descriptor, 4);
         val stringSerializer : KSerializer<String> = String.serializer();
         lastCheckIn = composite.decodeNullableSerializableElement(descriptor, 5, stringSerializer, null);
         userName = composite.decodeNullableSerializableElement(descriptor, 6, stringSerializer, null);
         subtitleLang = composite.decodeNullableSerializableElement(descriptor, 7, stringSerializer, null);
         subtitleSize = composite.decodeIntElement(descriptor, 8);
         streak = composite.decodeIntElement(descriptor, 9);
         lastWatchDay = composite.decodeNullableSerializableElement(descriptor, 10, stringSerializer, null);
         coldOpenSeen = composite.decodeBooleanElement(descriptor, 11);
         // 4095 is 2^12 - 1, so bits 0 to 11 are all set, because every element was read.
         seenMask = 4095;
      } else {
         var reading : Boolean = true;
         while (reading) {
            // Returns -1, CompositeDecoder.DECODE_DONE, when no elements remain, which ends the
            // loop. If an index repeats, its later value overwrites the earlier one.
            val index : Int = composite.decodeElementIndex(descriptor);
            if (index != -1) {
               if (index != 0) {
                  if (index != 1) {
                     if (index != 2) {
                        if (index != 3) {
                           if (index != 4) {
                              if (index != 5) {
                                 if (index != 6) {
                                    if (index != 7) {
                                       if (index != 8) {
                                          if (index != 9) {
                                             if (index != 10) {
                                                if (index != 11) {
                                                   // An index outside 0 to 11 has no element in the
                                                   // descriptor and fails the whole decode.
                                                   throw UnknownFieldException(index);
                                                } else {
                                                   coldOpenSeen = composite.decodeBooleanElement(descriptor, 11);
                                                   // Bit n stands for index n. Index 11 sets 2048,
                                                   // which is 1 shl 11.
                                                   seenMask = seenMask or 2048;
                                                }
                                             } else {
                                                // The value read so far, still null if this index
                                                // has not appeared yet, is passed as previousValue.
                                                lastWatchDay = composite.decodeNullableSerializableElement(descriptor, 10, String.serializer(), lastWatchDay);
                                                seenMask = seenMask or 1024;
                                             }
                                          } else {
                                             streak = composite.decodeIntElement(descriptor, 9);
                                             seenMask = seenMask or 512;
                                          }
                                       } else {
                                          subtitleSize = composite.decodeIntElement(descriptor, 8);
                                          seenMask = seenMask or 256;
                                       }
                                    } else {
                                       subtitleLang = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), subtitleLang);
                                       seenMask = seenMask or 128;
                                    }
                                 } else {
                                    userName = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), userName);
                                    seenMask = seenMask or 64;
                                 }
                              } else {
                                 lastCheckIn = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), lastCheckIn);
                                 seenMask = seenMask or 32;
                              }
                           } else {
                              coins = composite.decodeIntElement(descriptor, 4);
                              seenMask = seenMask or 16;
                           }
                        } else {
                           history = composite.decodeSerializableElement(descriptor, 3, serializers[3], history) as List<*>?;
                           seenMask = seenMask or 8;
                        }
                     } else {
                        favorites = composite.decodeSerializableElement(descriptor, 2, serializers[2], favorites) as List<*>?;
                        seenMask = seenMask or 4;
                     }
                  } else {
                     // For example, input holding only progressMs and coins ends with seenMask 2
                     // or 16, which is 18.
                     progressMs = composite.decodeSerializableElement(descriptor, 1, serializers[1], progressMs) as Map<*, *>?;
                     seenMask = seenMask or 2;
                  }
               } else {
                  onboarded = composite.decodeBooleanElement(descriptor, 0);
                  seenMask = seenMask or 1;
               }
            } else {
               reading = false;
            };
         };
      };
      // Reached after both reading paths, once all elements have been consumed.
      composite.endStructure(descriptor);
      // The mask comes first, then the twelve values in element index order.
      return(UserState(seenMask, onboarded, progressMs, favorites, history, coins, lastCheckIn, userName, subtitleLang, subtitleSize, streak, lastWatchDay, coldOpenSeen));
   }
   /**
    * Writes the elements in index order. An element equal to its default is skipped unless
    * shouldEncodeElementDefault is true, so when it is read back its seenMask bit stays unset.
    */
   override fun serialize(encoder: Encoder,
      value: UserState) {
      val composite : CompositeEncoder = encoder.beginStructure(descriptor);
      val serializers : Array<KSerializer<Any?>> = UserState.fieldSerializers;
      // false is the default, so onboarded is written only when it is true or when defaults are
      // forced.
      if (composite.shouldEncodeElementDefault(descriptor, 0) || value.onboarded) {
         composite.encodeBooleanElement(descriptor, 0, value.onboarded);
      };
      // != compares by content, so an empty progress map is omitted, while a map with any entry is
      // written.
      if (composite.shouldEncodeElementDefault(descriptor, 1) || value.progressMs != emptyMap<Any?, Any?>()) {
         composite.encodeSerializableElement(descriptor, 1, serializers[1], value.progressMs);
      };
      // Like progressMs, an empty favorites or history list is left out.
      if (composite.shouldEncodeElementDefault(descriptor, 2) || value.favorites != emptyList<Any?>()) {
         composite.encodeSerializableElement(descriptor, 2, serializers[2], value.favorites);
      };
      if (composite.shouldEncodeElementDefault(descriptor, 3) || value.history != emptyList<Any?>()) {
         composite.encodeSerializableElement(descriptor, 3, serializers[3], value.history);
      };
      // The default for coins is 60, so 60 is left out, while 0 or 61 is written.
      if (composite.shouldEncodeElementDefault(descriptor, 4) || value.coins != 60) {
         composite.encodeIntElement(descriptor, 4, value.coins);
      };
      // The four nullable String fields are written only when they are non-null or when defaults
      // are forced.
      if (composite.shouldEncodeElementDefault(descriptor, 5) || value.lastCheckIn != null) {
         composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.lastCheckIn);
      };
      if (composite.shouldEncodeElementDefault(descriptor, 6) || value.userName != null) {
         composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.userName);
      };
      if (composite.shouldEncodeElementDefault(descriptor, 7) || value.subtitleLang != null) {
         composite.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.subtitleLang);
      };
      // The default for subtitleSize is 2, so 3 is written and 2 is not.
      if (composite.shouldEncodeElementDefault(descriptor, 8) || value.subtitleSize != 2) {
         composite.encodeIntElement(descriptor, 8, value.subtitleSize);
      };
      // A streak of 0 is omitted, so a missing streak decodes to the placeholder 0.
      if (composite.shouldEncodeElementDefault(descriptor, 9) || value.streak != 0) {
         composite.encodeIntElement(descriptor, 9, value.streak);
      };
      if (composite.shouldEncodeElementDefault(descriptor, 10) || value.lastWatchDay != null) {
         composite.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.lastWatchDay);
      };
      if (composite.shouldEncodeElementDefault(descriptor, 11) || value.coldOpenSeen) {
         composite.encodeBooleanElement(descriptor, 11, value.coldOpenSeen);
      };
      // Closes the structure opened above, after all twelve checks have run.
      composite.endStructure(descriptor);
   }
   /**
    * Registers the twelve element names in the same order as the indices used above. Passing true
    * marks each one optional, which is what lets decoded input leave any of them out.
    */
   init {
      // The serial name lies in the app.fenleto.tv.data package rather than this file's package.
      // Twelve is the element count that the addElement calls below must fill.
      val serialDescriptor : PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("app.fenleto.tv.data.UserState", this, 12);
      serialDescriptor.addElement("onboarded", true);
      serialDescriptor.addElement("progressMs", true);
      serialDescriptor.addElement("favorites", true);
      serialDescriptor.addElement("history", true);
      serialDescriptor.addElement("coins", true);
      serialDescriptor.addElement("lastCheckIn", true);
      serialDescriptor.addElement("userName", true);
      serialDescriptor.addElement("subtitleLang", true);
      serialDescriptor.addElement("subtitleSize", true);
      serialDescriptor.addElement("streak", true);
      serialDescriptor.addElement("lastWatchDay", true);
      serialDescriptor.addElement("coldOpenSeen", true);
      descriptor = serialDescriptor;
   }
}
