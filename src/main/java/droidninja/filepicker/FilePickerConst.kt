package droidninja.filepicker

/**
 * Constants of the file picker: the kinds of file a preview knows, each with the icon shown for it.
 */
object FilePickerConst {
    enum class FILE_TYPE(val fileIconId: Int) {
        PDF(R.drawable.nav_rule), WORD(R.drawable.nav_rule), EXCEL(R.drawable.nav_rule), PPT(R.drawable.nav_rule),
        TXT(R.drawable.nav_rule), IMAGE(R.drawable.nav_rule), AUDIO(R.drawable.nav_rule), VIDEO(R.drawable.nav_rule),
        ZIP(R.drawable.nav_rule), UNKNOWN(R.drawable.nav_rule)
    }
}
