/*
 * Opens a document file in the background and hands it back with its saved reading state through a
 * DocumentLoadListener. The single shared loader first drops its current document, then builds one
 * through GraphicDocumentFactory and opens it; the open result is posted through Handlers.post. If
 * a DocumentState is already stored under cacheKey, it is returned at once. Otherwise the chapters
 * are loaded and flattened into ContentsEntry rows, and a new state with page count, title and
 * chapters is created and stored before the listener is called.
 */
package com.jalrenor.djvureader;

import android.content.Context;

import com.jalrenor.core.reader.Chapter;
import com.jalrenor.core.reader.GraphicDocument;
import com.jalrenor.core.reader.GraphicDocumentFactory;
import com.jalrenor.utils.Handlers;

import java.util.LinkedList;
import java.util.List;

public class DocumentLoader {

  /**
   * Created lazily by getInstance; synchronized there, so concurrent first calls still yield one
   * loader.
   */
  private static DocumentLoader instance;

  /**
   * Set only after a successful open, and just before the listener is called, so a failed open
   * leaves it null.
   */
  private GraphicDocument document;

  private DocumentLoader() {
  }

  public static synchronized DocumentLoader getInstance() {
    if (instance == null) {
      instance = new DocumentLoader();
    }
    return instance;
  }

  /**
   * Flattens the chapter tree depth-first, parent before children, with the nesting level as
   * depth; e.g. A{A1, A2}, B gives A(0), A1(1), A2(1), B(0). A null array adds nothing.
   */
  private static void collectChapters(Chapter[] chapters, int depth, List<ContentsEntry> list) {
    if (chapters != null) {
      for (Chapter chapter : chapters) {
        ContentsEntry entry = new ContentsEntry();
        entry.setTitle(chapter.getName());
        entry.setPage(chapter.getPage());
        entry.setLevel(depth);
        list.add(entry);
        collectChapters(chapter.getSubChapters(), depth + 1, list);
      }
    }
  }

  public final void openDocument(Context context, final String filePath, final String cacheKey,
                                 final DocumentLoadListener listener) {
    // The previous document is released before the new one loads, so a failed open leaves the
    // loader holding no document.
    closeDocument();

    final GraphicDocument doc = GraphicDocumentFactory.create(filePath);
    if (doc == null) {
      // A path the factory cannot handle is reported synchronously, with both arguments null.
      listener.onDocumentLoaded(null, null);
    } else {
      doc.open(new GraphicDocument.OpenListener() {
        @Override
        public void documentOpened(boolean success) {
          Handlers.post(new Runnable() {
            @Override
            public void run() {
              if (!success) {
                listener.onDocumentLoaded(null, null);
              } else {
                DocumentState state = DocumentDataManager.getInstance().getDocumentState(cacheKey);

                // A stored state skips chapter loading entirely, so its title and contents come
                // from the store rather than the file.
                if (state != null) {
                  document = doc;
                  listener.onDocumentLoaded(document, state);
                } else {
                  doc.loadChapters(new GraphicDocument.ChaptersLoadListener() {
                    @Override
                    public void chaptersLoaded(Chapter[] chapters) {
                      final List<ContentsEntry> chapterList = new LinkedList<ContentsEntry>();
                      // The tree is flattened inside the chapters callback, and only the finished
                      // list is carried into the posted runnable.
                      collectChapters(chapters, 0, chapterList);

                      Handlers.post(new Runnable() {
                        @Override
                        public void run() {
                          DocumentState state = DocumentDataManager.getInstance().createDocumentState(cacheKey);
                          state.setPageCount(doc.getPageCount());
                          state.setTitle(doc.getTitle());
                          state.setChapters(chapterList);
                          DocumentDataManager.getInstance().storeDocumentState(state);

                          document = doc;
                          listener.onDocumentLoaded(document, state);
                        }
                      });
                    }
                  });
                }
              }
            }
          });
        }
      });
    }
  }

  public final void closeDocument() {
    document = null;
  }

  public interface DocumentLoadListener {
    void onDocumentLoaded(GraphicDocument document, DocumentState state);
  }
}
