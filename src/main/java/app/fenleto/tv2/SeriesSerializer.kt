/*
 * Converts SeriesData to and from any kotlinx.serialization format as a structure of eleven
 * elements, of which only id is required. The descriptor fixes element names and indexes, and
 * childSerializers supplies the serializer for each index. deserialize and serialize both address
 * elements by those same indexes. Decoding collects values into locals plus a bit mask of decoded
 * elements, then builds SeriesData from both. Encoding always writes id and writes every other
 * element only when it differs from its default or the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@Suppress("UNCHECKED_CAST")
@OptIn(InternalSerializationApi::class)
object SeriesSerializer : GeneratedSerializer<SeriesData> {
    /**
     * The declaration order defines the indexes used below. Inserting or reordering an element
     * means changing the mask bits, childSerializers and both methods together.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("app.fenleto.tv.data.Series", this, 11).apply {
        addElement("id", isOptional = false)
        addElement("cover", isOptional = true)
        addElement("title", isOptional = true)
        addElement("synopsis", isOptional = true)
        addElement("episodes", isOptional = true)
        addElement("total", isOptional = true)
        addElement("views", isOptional = true)
        addElement("rating", isOptional = true)
        addElement("tags", isOptional = true)
        addElement("featured", isOptional = true)
        addElement("new", isOptional = true)
    }

    /**
     * Entries must line up with descriptor indexes. Primitives use the built-in serializers, while
     * the collection elements take theirs from SeriesData.serializers at the same index.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer,
            SeriesData.serializers[1],
            SeriesData.serializers[2],
            SeriesData.serializers[3],
            SeriesData.serializers[4],
            IntSerializer,
            LongSerializer,
            DoubleSerializer,
            SeriesData.serializers[8],
            BooleanSerializer,
            BooleanSerializer)

    override fun deserialize(decoder: Decoder): SeriesData {
        val descriptor = descriptor

        val composite = decoder.beginStructure(descriptor)
        // The cast drops the element types, so each serializer can be called with the untyped
        // values decoded here.
        val serializers = SeriesData.serializers as Array<KSerializer<Any?>>
        // decodeSequentially is true only for formats that promise every element, in declaration
        // order. In that case each element is read once by index and no index loop is needed.
        val all = composite.decodeSequentially()
        var seenMask = 0
        var index: Int
        // Until decoded, reference fields stay null and primitives stay at 0, 0L, 0.0 or false.
        var id: String? = null
        var coverImg: Map<Int, List<String>>? = null
        var title: Map<String, Map<String, String>>? = null
        var synopsis: Map<String, Map<String, String>>? = null
        var episodes: List<EpisodeData>? = null
        var totalEpisodes = 0
        var totalViews = 0L
        var rating = 0.0
        var tags: List<String>? = null
        var featured = false
        var new = false
        if (all) {
            index = 0
            id = composite.decodeStringElement(descriptor, index)
            coverImg = composite.decodeSerializableElement(descriptor, 1, serializers[1], null) as Map<Int, List<String>>?
            title = composite.decodeSerializableElement(descriptor, 2, serializers[2], null) as Map<String, Map<String, String>>?
            synopsis = composite.decodeSerializableElement(descriptor, 3, serializers[3], null) as Map<String, Map<String, String>>?
            episodes = composite.decodeSerializableElement(descriptor, 4, serializers[4], null) as List<EpisodeData>?
            totalEpisodes = composite.decodeIntElement(descriptor, 5)
            totalViews = composite.decodeLongElement(descriptor, 6)
            rating = composite.decodeDoubleElement(descriptor, 7)
            tags = composite.decodeSerializableElement(descriptor, 8, serializers[8], null) as List<String>?
            featured = composite.decodeBooleanElement(descriptor, 9)
            new = composite.decodeBooleanElement(descriptor, 10)
            // 2047 is 2^11 - 1, one bit per element, marking all eleven as present.
            seenMask = 2047
        } else {
            var reading = true
            while (reading) {
                val updatedMask: Int
                // decodeElementIndex returns the next element present in the input, in whatever
                // order the format supplies it, and -1 once the structure ends.
                index = composite.decodeElementIndex(descriptor)
                when (index) {
                    -1 -> reading = false
                    0 -> {
                        // Each element sets bit 1 shl index. For example, input holding only id
                        // and rating ends with a mask of 1 or 128 = 129.
                        updatedMask = seenMask or 1
                        id = composite.decodeStringElement(descriptor, 0)
                        seenMask = updatedMask
                    }
                    1 -> {
                        updatedMask = seenMask or 2
                        // The value read so far is passed as the previous value, so a repeated
                        // element is decoded with the earlier value available to its serializer.
                        coverImg = composite.decodeSerializableElement(descriptor, 1, serializers[1], coverImg) as Map<Int, List<String>>?
                        seenMask = updatedMask
                    }
                    2 -> {
                        updatedMask = seenMask or 4
                        title = composite.decodeSerializableElement(descriptor, 2, serializers[2], title) as Map<String, Map<String, String>>?
                        seenMask = updatedMask
                    }
                    3 -> {
                        updatedMask = seenMask or 8
                        synopsis = composite.decodeSerializableElement(descriptor, 3, serializers[3], synopsis) as Map<String, Map<String, String>>?
                        seenMask = updatedMask
                    }
                    4 -> {
                        updatedMask = seenMask or 16
                        episodes = composite.decodeSerializableElement(descriptor, 4, serializers[4], episodes) as List<EpisodeData>?
                        seenMask = updatedMask
                    }
                    5 -> {
                        totalEpisodes = composite.decodeIntElement(descriptor, 5)
                        seenMask = seenMask or 32
                    }
                    6 -> {
                        totalViews = composite.decodeLongElement(descriptor, 6)
                        seenMask = seenMask or 64
                    }
                    7 -> {
                        rating = composite.decodeDoubleElement(descriptor, 7)
                        seenMask = seenMask or 128
                    }
                    8 -> {
                        updatedMask = seenMask or 256
                        tags = composite.decodeSerializableElement(descriptor, 8, serializers[8], tags) as List<String>?
                        seenMask = updatedMask
                    }
                    9 -> {
                        updatedMask = seenMask or 512
                        featured = composite.decodeBooleanElement(descriptor, 9)
                        seenMask = updatedMask
                    }
                    10 -> {
                        seenMask = seenMask or 1024
                        new = composite.decodeBooleanElement(descriptor, 10)
                    }
                    else -> {
                        // An index outside 0 to 10 is rejected with an exception instead of being
                        // skipped.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }
        // endStructure runs on both paths, after the last element has been consumed.
        composite.endStructure(descriptor)

         // The mask is passed first, alongside every local, and records which elements were
         // actually decoded.
         return SeriesData(seenMask, id, coverImg, title, synopsis, episodes, totalEpisodes, totalViews, rating, tags, featured, new)
    }

    override fun serialize(encoder: Encoder, value: SeriesData) {
        val descriptor = descriptor

        val output = encoder.beginStructure(descriptor)
        // Same cast as in deserialize, so the untyped serializers accept the property values.
        val serializers = SeriesData.serializers as Array<KSerializer<Any?>>

        val episodes = value.episodes
        val synopsis = value.synopsis
        val rating = value.rating
        val views = value.views
        val tags = value.tags
        val featured = value.featured
        val title = value.title
        val `new` = value.`new`
        val total = value.total
        val cover = value.cover
        val id = value.id

        // id is the only element written unconditionally.
        output.encodeStringElement(descriptor, 0, id)
        // Each optional element is written when the format asks for defaults or when the value
        // differs from its default. Maps and lists compare by contents, so any empty one counts as
        // default. Example: with defaults off, a total of 0 is omitted and a total of 3 is
        // written.
        if (output.shouldEncodeElementDefault(descriptor, 1) || cover != emptyMap<Int, List<String>>()) {
            output.encodeSerializableElement(descriptor, 1, serializers[1], cover)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || title != emptyMap<String, String>()) {
            output.encodeSerializableElement(descriptor, 2, serializers[2], title)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || synopsis != emptyMap<String, String>()) {
            output.encodeSerializableElement(descriptor, 3, serializers[3], synopsis)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || episodes != emptyList<EpisodeData>()) {
            output.encodeSerializableElement(descriptor, 4, serializers[4], episodes)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || total != 0) {
            output.encodeIntElement(descriptor, 5, total)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || views != 0L) {
            output.encodeLongElement(descriptor, 6, views)
        }
        // rating is omitted only when it compares equal to 0.0 and defaults are off.
        if (output.shouldEncodeElementDefault(descriptor, 7) || rating.compareTo(0.0) != 0) {
            output.encodeDoubleElement(descriptor, 7, rating)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || tags != emptyList<String>()) {
            output.encodeSerializableElement(descriptor, 8, serializers[8], tags)
        }
        // Booleans are written only when true, unless the format requests defaults.
        if (output.shouldEncodeElementDefault(descriptor, 9) || featured) {
            output.encodeBooleanElement(descriptor, 9, featured)
        }
        if (output.shouldEncodeElementDefault(descriptor, 10) || `new`) {
            output.encodeBooleanElement(descriptor, 10, `new`)
        }
        output.endStructure(descriptor)
  }
}
