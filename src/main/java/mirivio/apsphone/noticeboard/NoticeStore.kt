/*
 * Loads PNG notice images from config/apsphone/notices and keys them by a short SHA-1 hash.
 * hashFor checks the path and size, and reuses a stored hash while the file's modified time and
 * size stay the same. Otherwise it reads the file, checks the PNG signature and stores the bytes
 * in byHash, where bytesFor serves them. clear empties both concurrent maps, so every file is read
 * again on its next lookup.
 */
package mirivio.apsphone.noticeboard

import mirivio.apsphone.ApsPhone
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object NoticeStore {
    /**
     * Caps any configured maxBytes, whatever its value.
     */
    private const val HARD_LIMIT_BYTES = 900_000
    private val PNG_MAGIC = byteArrayOf(
        0x89.toByte(), 0x50.toByte(), 0x4E.toByte(), 0x47.toByte(),
    )
    private val directory: Path = FabricLoader.getInstance()
        .configDir
        .resolve("apsphone")
        .resolve("notices")
    /**
     * Keyed by file name, so an unchanged file skips the disk read.
     */
    private val files = ConcurrentHashMap<String, Cached>()
    /**
     * Keyed by hash, so files with identical content share one entry.
     */
    private val byHash = ConcurrentHashMap<String, ByteArray>()

    fun ensureDirectory() {
        runCatching { Files.createDirectories(directory) }
            .onFailure { ApsPhone.LOGGER.error("Could not create notice image directory", it) }
    }

    fun clear() {
        files.clear()
        byHash.clear()
    }

    fun bytesFor(hash: String): ByteArray? = byHash[hash]

    fun hashFor(fileName: String, maxBytes: Int): String? {
        if (fileName.isBlank()) return null
        val path = directory.resolve(fileName).normalize()
        // Normalizing and then checking startsWith rejects names such as "../x.png" that resolve
        // outside the directory.
        if (!path.startsWith(directory) || !Files.isRegularFile(path)) return null

        // For example, a maxBytes of 0 becomes 1, and 2_000_000 becomes 900_000.
        val effectiveLimit = maxBytes.coerceIn(1, HARD_LIMIT_BYTES)
        return runCatching {
            val size = Files.size(path)
            if (size > effectiveLimit) {
                ApsPhone.LOGGER.warn(
                    "Notice image {} is larger than {} bytes and was skipped",
                    fileName,
                    effectiveLimit,
                )
                // runCatching is inline, so this return leaves hashFor itself.
                return null
            }
            val modified = Files.getLastModifiedTime(path).toMillis()
            // A stored hash is reused only while byHash still holds its bytes; otherwise the file
            // is read again.
            files[fileName]?.takeIf { it.modified == modified && it.size == size }
                ?.hash
                ?.takeIf { byHash.containsKey(it) }
                ?.let { return it }

            val bytes = Files.readAllBytes(path)
            // Only the first four signature bytes are compared.
            if (bytes.size < PNG_MAGIC.size || !bytes.copyOfRange(0, PNG_MAGIC.size).contentEquals(PNG_MAGIC)) {
                ApsPhone.LOGGER.warn("Notice image {} is not a PNG file and was skipped", fileName)
                return null
            }

            val hash = digest(bytes)
            byHash[hash] = bytes
            files[fileName] = Cached(modified, size, hash)
            hash
        }.onFailure {
            ApsPhone.LOGGER.error("Failed to read notice image {}", fileName, it)
        }.getOrNull()
    }

    /**
     * The 20-byte digest gives 40 hex characters, and only the first 16 are kept.
     */
    private fun digest(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-1").digest(bytes)
            .joinToString("") { "%02x".format(it) }
            .substring(0, 16)

    private class Cached(
        val modified: Long,
        val size: Long,
        val hash: String,
    )
}
