/*
 * Hands the ObjectRef's chapter to onChapterPrepared; if the view model was already collected, the
 * call is skipped.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

suspend fun prepareChapterSubmitSecond(
    weakViewModel: WeakReference<TextViewerViewModel>,
    chapterIndex: Int,
    bookChapterInfo: Ref.ObjectRef<BookChapterInfo>
) {
    weakViewModel.get()?.onChapterPrepared(chapterIndex, bookChapterInfo.element)
}
