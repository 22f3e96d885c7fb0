// Stand-in for ML Kit text recognition (com.google.mlkit.vision.text). The served ML Kit needs
// Android native code that Robolectric can't load, so this package replaces it with the members the
// app calls: TextRecognition.getClient(options).process(InputImage) hands the image, as a PNG, to
// Debian's tesseract (packages tesseract-ocr and tesseract-ocr-eng, installed by .ci/run) and builds
// the Text blocks, lines and elements from tesseract's TSV word table. The tesseract command is the
// system property mlkit.tesseract (default "tesseract" on the PATH).
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = TesseractTextRecognizer(options)
}

internal class TesseractTextRecognizer(private val options: TextRecognizerOptionsInterface) : TextRecognizer {
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { r -> Thread(r, "text-recognizer").apply { isDaemon = true } }

    @Volatile
    private var closed = false

    override fun process(image: InputImage): Task<Text> {
        val source = TaskCompletionSource<Text>()
        if (closed) {
            source.setException(IllegalStateException("This detector is already closed!"))
            return source.task
        }
        val bitmap = image.uprightBitmap()
        executor.execute {
            try {
                source.setResult(recognize(bitmap))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    override fun close() {
        closed = true
        executor.shutdown()
    }

    private fun recognize(bitmap: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val command = System.getProperty("mlkit.tesseract", "tesseract")
            val process = ProcessBuilder(command, png.absolutePath, "stdout", "-l", options.tesseractLanguage, "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            val tsv = process.inputStream.bufferedReader().readText()
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroy()
                throw IllegalStateException("Text recognition timed out")
            }
            if (process.exitValue() != 0) {
                throw IllegalStateException("Text recognition failed (exit ${process.exitValue()})")
            }
            return parseTsv(tsv)
        } finally {
            png.delete()
        }
    }

    private class Word(val block: Int, val line: Pair<Int, Int>, val box: Rect, val text: String)

    /**
     * tesseract's TSV: level, page_num, block_num, par_num, line_num, word_num, left, top, width,
     * height, conf, text. Level 5 rows are words; they are grouped into lines (block, paragraph,
     * line) and blocks in reading order.
     */
    private fun parseTsv(tsv: String): Text {
        val words = tsv.lineSequence().drop(1).mapNotNull { row ->
            val cols = row.split('\t')
            if (cols.size < 12 || cols[0] != "5") return@mapNotNull null
            val text = cols[11].trim()
            if (text.isEmpty()) return@mapNotNull null
            val left = cols[6].toInt()
            val top = cols[7].toInt()
            Word(
                block = cols[2].toInt(),
                line = cols[3].toInt() to cols[4].toInt(),
                box = Rect(left, top, left + cols[8].toInt(), top + cols[9].toInt()),
                text = text,
            )
        }.toList()
        val blocks = words.groupBy { it.block }.map { (_, blockWords) ->
            val lines = blockWords.groupBy { it.line }.map { (_, lineWords) ->
                Text.Line(
                    lineWords.joinToString(" ") { it.text },
                    union(lineWords.map { it.box }),
                    lineWords.map { Text.Element(it.text, it.box) },
                )
            }
            Text.TextBlock(lines.joinToString("\n") { it.text }, union(blockWords.map { it.box }), lines)
        }
        return Text(blocks)
    }

    private fun union(boxes: List<Rect>): Rect = Rect(boxes[0]).apply { boxes.drop(1).forEach { union(it) } }
}
