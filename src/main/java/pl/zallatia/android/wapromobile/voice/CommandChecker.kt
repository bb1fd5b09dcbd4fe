/*
 * Recognises voice input. words splits text into lowercase tokens of letters or digits. getCommand
 * returns the first token equal to a known command. isNumeric and getNumber read spoken numbers
 * made of digits, NUMBERS words and thousand forms.
 */
package pl.zallatia.android.wapromobile.voice

/**
 * Polskie komendy głosowe i liczby mówione (cyframi albo słowami, np. "dwadzieścia trzy").
 */
object CommandChecker {
    const val COMMAND_PICKED = "zebrane"
    const val COMMAND_CONTINUE = "dalej"
    const val COMMAND_PREVIOUS = "wstecz"
    const val COMMAND_REPEAT = "powtórz"
    const val COMMAND_REPEAT_DETAIL = "szczegóły"
    const val COMMAND_SAVE = "zapisz"
    const val COMMAND_CLEAR = "wyczyść"
    const val COMMAND_CLEAR_SINGLE = "zeruj"
    const val COMMAND_YES = "tak"
    const val COMMAND_NO = "nie"
    const val COMMAND_COMMAND = "komendy"
    const val COMMAND_START = "start"
    const val COMMAND_STOCKTAKING = "remanent"

    private val COMMANDS = listOf(COMMAND_PICKED, COMMAND_CONTINUE, COMMAND_PREVIOUS, COMMAND_REPEAT, COMMAND_REPEAT_DETAIL,
        COMMAND_SAVE, COMMAND_CLEAR, COMMAND_CLEAR_SINGLE, COMMAND_YES, COMMAND_NO, COMMAND_COMMAND, COMMAND_START, COMMAND_STOCKTAKING)

    private val NUMBERS = HashMap<String, Int>().apply {
        // Consecutive words get first, first + step, and so on: on the tens line "dwadzieścia" is
        // 20, "trzydzieści" 30, up to "dziewięćdziesiąt" 90.
        fun add(words: String, first: Int, step: Int) = words.split(" ").forEachIndexed { i, w -> this[w] = first + i * step }
        add("zero jeden dwa trzy cztery pięć sześć siedem osiem dziewięć dziesięć jedenaście dwanaście trzynaście " +
            "czternaście piętnaście szesnaście siedemnaście osiemnaście dziewiętnaście", 0, 1)
        add("dwadzieścia trzydzieści czterdzieści pięćdziesiąt sześćdziesiąt siedemdziesiąt osiemdziesiąt dziewięćdziesiąt", 20, 10)
        add("sto dwieście trzysta czterysta pięćset sześćset siedemset osiemset dziewięćset", 100, 100)
        // Step 0 gives every listed word the same value, 1.
        add("jedna jedno", 1, 0)
        this["dwie"] = 2
    }

    /**
     * Any run of characters that are neither letters nor digits separates tokens, so punctuation,
     * JSON quotes and braces disappear. Null or blank text gives an empty list.
     */
    private fun words(text: String?) = (text ?: "").lowercase().split(Regex("[^\\p{L}\\d]+")).filter { it.isNotEmpty() }

    /**
     * The prefix match covers every inflected form that begins with "tysi".
     */
    private fun isThousand(word: String) = word.startsWith("tysi")

    /**
     * Pierwsza komenda w tekście (także w surowym JSON-ie Vosk) albo null.
     */
    fun getCommand(text: String?): String? = words(text).firstNotNullOfOrNull { w -> COMMANDS.firstOrNull { it == w } }

    fun isNumeric(text: String?): Boolean {
        val words = words(text)
        // Every token must be numeric: one unknown word makes the whole text non-numeric, and
        // empty text is not numeric either.
        return words.isNotEmpty() && words.all { it.toIntOrNull() != null || it in NUMBERS || isThousand(it) }
    }

    /**
     * Wartość liczby mówionej, np. "dwa tysiące pięćset" = 2500; słowa spoza liczby się pomija.
     */
    fun getNumber(text: String?): Int {
        // total collects the finished thousands, and current holds the part since the last
        // thousand word. Unknown words add 0 to current.
        var total = 0
        var current = 0
        for (w in words(text)) {
            if (isThousand(w)) {
                // A bare thousand word counts as 1000. "dwa tysiące pięćset" goes 2, then total
                // 2000 with current 0, then current 500, and the result is 2500.
                total += maxOf(current, 1) * 1000
                current = 0
            } else current += w.toIntOrNull() ?: NUMBERS[w] ?: 0
        }
        return total + current
    }
}
