/*
 * Passes the chapter held in the ObjectRef to the view model, doing nothing if the weak reference
 * has been cleared.
 */
package com.tormelin.viewmodel

import com.tormelin.bookread.text.readfile.BookChapterInfo
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

suspend fun prepareChapterSubmitFirst(
    weakViewModel: WeakReference<TextViewerViewModel>,
    chapterIndex: Int,
    bookChapterInfo: Ref.ObjectRef<BookChapterInfo>
) {
    weakViewModel.get()?.onChapterPrepared(chapterIndex, bookChapterInfo.element)
}
