#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libdjvu/ddjvuapi.h>
#include <libdjvu/miniexp.h>

/* Every DjVuLibre call goes through one context under one lock, so documents can be used from
   any thread. A page keeps its document alive until both are released. */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static ddjvu_context_t *context;

typedef struct {
    ddjvu_document_t *document;
    int refs;
} Document;

typedef struct {
    Document *doc;
    ddjvu_page_t *page;
    int index;
    int height;
} Page;

/* Drops the queued messages; with wait, first blocks until one arrives. Called under the lock. */
static void handle_messages(int wait)
{
    if (wait) {
        ddjvu_message_wait(context);
    }
    while (ddjvu_message_peek(context)) {
        ddjvu_message_pop(context);
    }
}

static void release_document(Document *doc)
{
    if (--doc->refs == 0) {
        ddjvu_document_release(doc->document);
        free(doc);
    }
}

/* A Java string from UTF-8 bytes (NewStringUTF takes modified UTF-8 only). */
static jstring new_string(JNIEnv *env, const char *utf8)
{
    jsize length = (jsize) strlen(utf8);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    if (bytes == NULL) {
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) utf8);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jstring result = (jstring) (*env)->NewObject(env, cls, ctor, bytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, bytes);
    return result;
}

JNIEXPORT jlong JNICALL
Java_com_jalrenor_core_reader_GraphicDocument_nativeOpen(JNIEnv *env, jclass cls, jstring path)
{
    if (path == NULL) {
        return 0;
    }
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL) {
        return 0;
    }
    pthread_mutex_lock(&lock);
    if (context == NULL) {
        context = ddjvu_context_create("djvureader");
    }
    ddjvu_document_t *document = NULL;
    if (context != NULL) {
        document = ddjvu_document_create_by_filename_utf8(context, cpath, 1);
    }
    if (document != NULL) {
        while (!ddjvu_document_decoding_done(document)) {
            handle_messages(1);
        }
        if (ddjvu_document_decoding_error(document)) {
            ddjvu_document_release(document);
            document = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (document == NULL) {
        return 0;
    }
    Document *doc = malloc(sizeof(Document));
    if (doc == NULL) {
        pthread_mutex_lock(&lock);
        ddjvu_document_release(document);
        pthread_mutex_unlock(&lock);
        return 0;
    }
    doc->document = document;
    doc->refs = 1;
    return (jlong) (intptr_t) doc;
}

JNIEXPORT void JNICALL
Java_com_jalrenor_core_reader_GraphicDocument_nativeRelease(JNIEnv *env, jclass cls, jlong handle)
{
    pthread_mutex_lock(&lock);
    release_document((Document *) (intptr_t) handle);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_com_jalrenor_core_reader_GraphicDocument_nativeGetPageCount(JNIEnv *env, jobject thiz, jlong handle)
{
    Document *doc = (Document *) (intptr_t) handle;
    pthread_mutex_lock(&lock);
    int count = ddjvu_document_get_pagenum(doc->document);
    pthread_mutex_unlock(&lock);
    return count;
}

/* The metadata title of the document-wide (or shared) annotations, or null. */
JNIEXPORT jstring JNICALL
Java_com_jalrenor_core_reader_GraphicDocument_nativeGetTitle(JNIEnv *env, jobject thiz, jlong handle)
{
    Document *doc = (Document *) (intptr_t) handle;
    char *title = NULL;
    pthread_mutex_lock(&lock);
    miniexp_t anno;
    while ((anno = ddjvu_document_get_anno(doc->document, 1)) == miniexp_dummy) {
        handle_messages(1);
    }
    if (miniexp_consp(anno)) {
        const char *value = ddjvu_anno_get_metadata(anno, miniexp_symbol("title"));
        if (value != NULL) {
            title = strdup(value);
        }
    }
    ddjvu_miniexp_release(doc->document, anno);
    pthread_mutex_unlock(&lock);
    if (title == NULL) {
        return NULL;
    }
    jstring result = new_string(env, title);
    free(title);
    return result;
}

/* "#7" is page 7, counted from 1; "#name" is a page's id, name or title. Others give page 0. */
static int page_of_url(ddjvu_document_t *document, miniexp_t url)
{
    int page = -1;
    if (miniexp_stringp(url)) {
        const char *s = miniexp_to_str(url);
        if (s[0] == '#') {
            char *end;
            long number = strtol(s + 1, &end, 10);
            page = (s[1] != 0 && *end == 0) ? (int) number - 1 : ddjvu_document_search_pageno(document, s + 1);
        }
    }
    if (page < 0 || page >= ddjvu_document_get_pagenum(document)) {
        page = 0;
    }
    return page;
}

/* Outline entries are (title url subentry...). */
static jobjectArray new_chapters(JNIEnv *env, ddjvu_document_t *document, miniexp_t list, jclass cls, jmethodID ctor)
{
    int count = 0;
    miniexp_t entries;
    for (entries = list; miniexp_consp(entries); entries = miniexp_cdr(entries)) {
        if (miniexp_consp(miniexp_car(entries)) && miniexp_stringp(miniexp_caar(entries))) {
            count++;
        }
    }
    jobjectArray chapters = (*env)->NewObjectArray(env, count, cls, NULL);
    if (chapters == NULL) {
        return NULL;
    }
    int i = 0;
    for (entries = list; miniexp_consp(entries); entries = miniexp_cdr(entries)) {
        miniexp_t entry = miniexp_car(entries);
        if (miniexp_consp(entry) && miniexp_stringp(miniexp_car(entry))) {
            jstring name = new_string(env, miniexp_to_str(miniexp_car(entry)));
            int page = page_of_url(document, miniexp_cadr(entry));
            jobjectArray subChapters = new_chapters(env, document, miniexp_cddr(entry), cls, ctor);
            if (name == NULL || subChapters == NULL) {
                return NULL;
            }
            jobject chapter = (*env)->NewObject(env, cls, ctor, name, page, subChapters);
            (*env)->SetObjectArrayElement(env, chapters, i++, chapter);
            (*env)->DeleteLocalRef(env, chapter);
            (*env)->DeleteLocalRef(env, subChapters);
            (*env)->DeleteLocalRef(env, name);
        }
    }
    return chapters;
}

JNIEXPORT jobjectArray JNICALL
Java_com_jalrenor_core_reader_GraphicDocument_nativeLoadChapters(JNIEnv *env, jobject thiz, jlong handle)
{
    Document *doc = (Document *) (intptr_t) handle;
    jclass chapterClass = (*env)->FindClass(env, "com/jalrenor/core/reader/Chapter");
    if (chapterClass == NULL) {
        return NULL;
    }
    jmethodID ctor = (*env)->GetMethodID(env, chapterClass, "<init>",
                                         "(Ljava/lang/String;I[Lcom/jalrenor/core/reader/Chapter;)V");
    jobjectArray chapters = NULL;
    pthread_mutex_lock(&lock);
    miniexp_t outline;
    while ((outline = ddjvu_document_get_outline(doc->document)) == miniexp_dummy) {
        handle_messages(1);
    }
    if (miniexp_consp(outline) && miniexp_car(outline) == miniexp_symbol("bookmarks")) {
        chapters = new_chapters(env, doc->document, miniexp_cdr(outline), chapterClass, ctor);
    }
    ddjvu_miniexp_release(doc->document, outline);
    pthread_mutex_unlock(&lock);
    return chapters;
}

/* Decodes page index; size receives its width and height. Returns 0 on failure. */
JNIEXPORT jlong JNICALL
Java_com_jalrenor_core_reader_GraphicDocument_nativeLoadPage(JNIEnv *env, jobject thiz, jlong handle, jint index,
                                                             jintArray size)
{
    Document *doc = (Document *) (intptr_t) handle;
    Page *result = NULL;
    jint values[2];
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < ddjvu_document_get_pagenum(doc->document)) {
        ddjvu_page_t *page = ddjvu_page_create_by_pageno(doc->document, index);
        if (page != NULL) {
            while (!ddjvu_page_decoding_done(page)) {
                handle_messages(1);
            }
            values[0] = ddjvu_page_get_width(page);
            values[1] = ddjvu_page_get_height(page);
            if (!ddjvu_page_decoding_error(page) && values[0] > 0 && values[1] > 0
                && (result = malloc(sizeof(Page))) != NULL) {
                result->doc = doc;
                result->page = page;
                result->index = index;
                result->height = values[1];
                doc->refs++;
            } else {
                ddjvu_page_release(page);
            }
        }
    }
    pthread_mutex_unlock(&lock);
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, size, 0, 2, values);
    }
    return (jlong) (intptr_t) result;
}

JNIEXPORT void JNICALL
Java_com_jalrenor_core_reader_GraphicDocumentPage_nativeRelease(JNIEnv *env, jclass cls, jlong handle)
{
    Page *page = (Page *) (intptr_t) handle;
    pthread_mutex_lock(&lock);
    ddjvu_page_release(page->page);
    release_document(page->doc);
    pthread_mutex_unlock(&lock);
    free(page);
}

/* ARGB pixels, row by row, of the part (x, y, width, height) of the page drawn at
   pageWidth x pageHeight, y counted from the top; null on failure. */
JNIEXPORT jintArray JNICALL
Java_com_jalrenor_core_reader_GraphicDocumentPage_nativeRender(JNIEnv *env, jobject thiz, jlong handle,
                                                               jint pageWidth, jint pageHeight,
                                                               jint x, jint y, jint width, jint height)
{
    Page *page = (Page *) (intptr_t) handle;
    if (width <= 0 || height <= 0 || (long long) width * height > INT_MAX / 4) {
        return NULL;
    }
    uint32_t *pixels = malloc((size_t) width * height * 4);
    if (pixels == NULL) {
        return NULL;
    }
    unsigned int masks[4] = { 0xff0000, 0xff00, 0xff, 0xff000000 };
    ddjvu_rect_t pageRect = { 0, 0, pageWidth, pageHeight };
    ddjvu_rect_t renderRect = { x, y, width, height };
    pthread_mutex_lock(&lock);
    ddjvu_format_t *format = ddjvu_format_create(DDJVU_FORMAT_RGBMASK32, 4, masks);
    ddjvu_format_set_row_order(format, 1);
    ddjvu_format_set_y_direction(format, 1);
    int rendered = ddjvu_page_render(page->page, DDJVU_RENDER_COLOR, &pageRect, &renderRect, format,
                                     (unsigned long) width * 4, (char *) pixels);
    ddjvu_format_release(format);
    pthread_mutex_unlock(&lock);
    if (!rendered) {
        /* A decoded page without image layers is blank. */
        memset(pixels, 0xff, (size_t) width * height * 4);
    }
    jintArray result = (*env)->NewIntArray(env, width * height);
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, width * height, (const jint *) pixels);
    }
    free(pixels);
    return result;
}

/* Search state: the words of the current line as code points, as written and lower-cased,
   separated by spaces, with each word's range and zone. */
typedef struct {
    int begin, end;
    int x0, y0, x1, y1;
} Word;

typedef struct {
    JNIEnv *env;
    jclass encodingClass;
    jmethodID convertMethod;
    jmethodID lowerMethod;
    jclass resultClass;
    jmethodID resultCtor;
    jclass rectangleClass;
    jmethodID rectangleCtor;
    jobject results;
    jmethodID addMethod;
    int *query;
    int queryLength;
    int pageHeight;
    int lineDepth;
    int *text;
    int *lower;
    int length;
    int capacity;
    Word *words;
    int wordCount;
    int wordCapacity;
} Search;

/* Code points of bytes in charset, lower-cased through EncodingUtils; *original gets them as
   they are. Returns the count, or -1. */
static int to_code_points(Search *s, jbyteArray bytes, const char *charset, int **original, int **lower)
{
    JNIEnv *env = s->env;
    int count = -1;
    jstring name = (*env)->NewStringUTF(env, charset);
    jintArray points = (jintArray) (*env)->CallStaticObjectMethod(env, s->encodingClass, s->convertMethod, bytes, name);
    jintArray lowered = NULL;
    if (points != NULL) {
        lowered = (jintArray) (*env)->CallStaticObjectMethod(env, s->encodingClass, s->lowerMethod, points);
        count = (*env)->GetArrayLength(env, points);
        *original = malloc(sizeof(int) * (count + 1));
        *lower = malloc(sizeof(int) * (count + 1));
        (*env)->GetIntArrayRegion(env, points, 0, count, (jint *) *original);
        /* Lower-casing that changes the length (rare) keeps the word as written. */
        if (lowered != NULL && (*env)->GetArrayLength(env, lowered) == count) {
            (*env)->GetIntArrayRegion(env, lowered, 0, count, (jint *) *lower);
        } else {
            memcpy(*lower, *original, sizeof(int) * count);
        }
    }
    (*env)->DeleteLocalRef(env, lowered);
    (*env)->DeleteLocalRef(env, points);
    (*env)->DeleteLocalRef(env, name);
    return count;
}

static void add_word(Search *s, const char *utf8, const int *zone)
{
    JNIEnv *env = s->env;
    jsize size = (jsize) strlen(utf8);
    jbyteArray bytes = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) utf8);
    int *original, *lower;
    int count = to_code_points(s, bytes, "UTF-8", &original, &lower);
    (*env)->DeleteLocalRef(env, bytes);
    if (count < 0) {
        return;
    }
    int separator = s->wordCount > 0 ? 1 : 0;
    if (s->length + separator + count > s->capacity) {
        s->capacity = 2 * (s->length + separator + count);
        s->text = realloc(s->text, sizeof(int) * s->capacity);
        s->lower = realloc(s->lower, sizeof(int) * s->capacity);
    }
    if (s->wordCount == s->wordCapacity) {
        s->wordCapacity = 2 * s->wordCapacity + 8;
        s->words = realloc(s->words, sizeof(Word) * s->wordCapacity);
    }
    if (separator) {
        s->text[s->length] = ' ';
        s->lower[s->length] = ' ';
        s->length++;
    }
    memcpy(s->text + s->length, original, sizeof(int) * count);
    memcpy(s->lower + s->length, lower, sizeof(int) * count);
    Word *word = &s->words[s->wordCount++];
    word->begin = s->length;
    word->end = s->length + count;
    word->x0 = zone[0];
    word->y0 = zone[1];
    word->x1 = zone[2];
    word->y1 = zone[3];
    s->length += count;
    free(original);
    free(lower);
}

/* UTF-16 length of the first count code points of the line. */
static int utf16_length(const int *text, int count)
{
    int length = count;
    int i;
    for (i = 0; i < count; i++) {
        if ((unsigned int) text[i] > 0xffff) {
            length++;
        }
    }
    return length;
}

/* Adds a result for each match in the current line, then starts a new line. */
static void search_line(Search *s)
{
    JNIEnv *env = s->env;
    jstring line = NULL;
    int position = 0;
    while (s->queryLength > 0 && position + s->queryLength <= s->length) {
        if (memcmp(s->lower + position, s->query, sizeof(int) * s->queryLength) != 0) {
            position++;
            continue;
        }
        int end = position + s->queryLength;
        int x0 = INT_MAX, y0 = INT_MAX, x1 = INT_MIN, y1 = INT_MIN;
        int i;
        for (i = 0; i < s->wordCount; i++) {
            Word *w = &s->words[i];
            if (w->begin < end && position < w->end) {
                x0 = w->x0 < x0 ? w->x0 : x0;
                y0 = w->y0 < y0 ? w->y0 : y0;
                x1 = w->x1 > x1 ? w->x1 : x1;
                y1 = w->y1 > y1 ? w->y1 : y1;
            }
        }
        if (x0 <= x1) {
            if (line == NULL) {
                int length = utf16_length(s->text, s->length);
                jchar *chars = malloc(sizeof(jchar) * (length + 1));
                int j = 0;
                for (i = 0; i < s->length; i++) {
                    unsigned int c = (unsigned int) s->text[i];
                    if (c > 0xffff) {
                        chars[j++] = (jchar) (0xd800 + ((c - 0x10000) >> 10));
                        chars[j++] = (jchar) (0xdc00 + ((c - 0x10000) & 0x3ff));
                    } else {
                        chars[j++] = (jchar) c;
                    }
                }
                line = (*env)->NewString(env, chars, length);
                free(chars);
            }
            /* Zones count from the bottom-left; results from the top-left. */
            jobject rectangle = (*env)->NewObject(env, s->rectangleClass, s->rectangleCtor,
                                                  x0, s->pageHeight - y1, x1 - x0, y1 - y0);
            jobject result = (*env)->NewObject(env, s->resultClass, s->resultCtor, line,
                                               utf16_length(s->text, position), utf16_length(s->text, end),
                                               rectangle);
            (*env)->CallBooleanMethod(env, s->results, s->addMethod, result);
            (*env)->DeleteLocalRef(env, result);
            (*env)->DeleteLocalRef(env, rectangle);
        }
        position = end;
    }
    (*env)->DeleteLocalRef(env, line);
    s->length = 0;
    s->wordCount = 0;
}

/* A zone is (type x0 y0 x1 y1 child...), its children zones or one string. A zone holding a
   string is a word; the words of a line zone are searched together, others alone. */
static void search_zone(Search *s, miniexp_t zone)
{
    if (!miniexp_consp(zone) || !miniexp_symbolp(miniexp_car(zone))) {
        return;
    }
    int isLine = miniexp_car(zone) == miniexp_symbol("line");
    miniexp_t rest = miniexp_cdr(zone);
    int coordinates[4];
    int i;
    for (i = 0; i < 4; i++) {
        if (!miniexp_numberp(miniexp_car(rest))) {
            return;
        }
        coordinates[i] = miniexp_to_int(miniexp_car(rest));
        rest = miniexp_cdr(rest);
    }
    if (miniexp_stringp(miniexp_car(rest))) {
        add_word(s, miniexp_to_str(miniexp_car(rest)), coordinates);
        if (s->lineDepth == 0) {
            search_line(s);
        }
        return;
    }
    s->lineDepth += isLine;
    for (; miniexp_consp(rest); rest = miniexp_cdr(rest)) {
        search_zone(s, miniexp_car(rest));
    }
    s->lineDepth -= isLine;
    if (isLine && s->lineDepth == 0) {
        search_line(s);
    }
}

/* Adds to results (a java.util.List) each case-insensitive match of query in the page's text. */
JNIEXPORT void JNICALL
Java_com_jalrenor_core_reader_GraphicDocumentPage_nativeSearchText(JNIEnv *env, jobject thiz, jlong handle,
                                                                   jstring query, jobject results)
{
    Page *page = (Page *) (intptr_t) handle;
    if (query == NULL || results == NULL) {
        return;
    }
    Search s;
    memset(&s, 0, sizeof(s));
    s.env = env;
    s.pageHeight = page->height;
    s.encodingClass = (*env)->FindClass(env, "com/jalrenor/core/encoding/EncodingUtils");
    s.resultClass = (*env)->FindClass(env, "com/jalrenor/core/reader/GraphicDocumentSearchResult");
    s.rectangleClass = (*env)->FindClass(env, "com/jalrenor/core/reader/Rectangle");
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    if (s.encodingClass == NULL || s.resultClass == NULL || s.rectangleClass == NULL || listClass == NULL) {
        return;
    }
    s.convertMethod = (*env)->GetStaticMethodID(env, s.encodingClass, "convertToUTF32String",
                                                "([BLjava/lang/String;)[I");
    s.lowerMethod = (*env)->GetStaticMethodID(env, s.encodingClass, "toLower", "([I)[I");
    s.resultCtor = (*env)->GetMethodID(env, s.resultClass, "<init>",
                                       "(Ljava/lang/String;IILcom/jalrenor/core/reader/Rectangle;)V");
    s.rectangleCtor = (*env)->GetMethodID(env, s.rectangleClass, "<init>", "(IIII)V");
    s.addMethod = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    s.results = results;

    /* The query's UTF-16 units as little-endian bytes. */
    jsize units = (*env)->GetStringLength(env, query);
    jchar *chars = malloc(sizeof(jchar) * (units + 1));
    (*env)->GetStringRegion(env, query, 0, units, chars);
    jbyteArray bytes = (*env)->NewByteArray(env, units * 2);
    jbyte *data = malloc(units * 2 + 1);
    jsize i;
    for (i = 0; i < units; i++) {
        data[2 * i] = (jbyte) (chars[i] & 0xff);
        data[2 * i + 1] = (jbyte) (chars[i] >> 8);
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, units * 2, data);
    free(data);
    free(chars);
    int *original = NULL;
    s.queryLength = to_code_points(&s, bytes, "UTF-16LE", &original, &s.query);
    free(original);
    (*env)->DeleteLocalRef(env, bytes);
    if (s.queryLength <= 0) {
        free(s.query);
        return;
    }

    pthread_mutex_lock(&lock);
    miniexp_t text;
    while ((text = ddjvu_document_get_pagetext(page->doc->document, page->index, "word")) == miniexp_dummy) {
        handle_messages(1);
    }
    search_zone(&s, text);
    ddjvu_miniexp_release(page->doc->document, text);
    pthread_mutex_unlock(&lock);

    free(s.query);
    free(s.text);
    free(s.lower);
    free(s.words);
}
