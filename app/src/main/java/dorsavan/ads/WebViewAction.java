/*
 * Runs one of four web view operations on the WebViewHolder passed to invoke, chosen by mode.
 * Modes 0 and 1 evaluate the script in content, and mode 2 loads content as HTML with extra as the
 * base URL. Any other mode sets or removes a header named by content. Each branch casts the
 * argument to WebViewHolder and returns Unit.
 */
package dorsavan.ads;

public final class WebViewAction extends AbstractFunction implements Function1 {
   public final String content;
   public final String extra;
   public final int mode;

   public WebViewAction(String content, String extra, int mode) {
      super(1);
      this.mode = mode;
      this.content = content;
      this.extra = extra;
   }

   @Override
   public final Object invoke(final Object obj) {
      // Modes 0 and 1 differ only in their log text and in the mode number passed to
      // JavaScriptResultCallback, which also receives extra.
      switch (this.mode) {
         case 0: {
            WebViewHolder viewHolder = (WebViewHolder)obj;
            WebViewWrapper webView = viewHolder.webView;
            Logger2 logger2 = Logger2.INSTANCE;
            String script = this.content;
            String content = "Adding JavaScript string to web view. Requesting string: ".concat(script);
            logger2.log(2, content);
            webView.evaluateJavascript(script, new JavaScriptResultCallback(webView, this.extra, 0));
            return Unit.INSTANCE;
         }
         case 1: {
            WebViewHolder viewHolder = (WebViewHolder)obj;
            WebViewWrapper webView = viewHolder.webView;
            Logger2 logger2 = Logger2.INSTANCE;
            String script = this.content;
            String content = "Evaluating JavaScript string within web view. Requesting string: ".concat(script);
            logger2.log(2, content);
            webView.evaluateJavascript(script, new JavaScriptResultCallback(webView, this.extra, 1));
            return Unit.INSTANCE;
         }
         case 2: {
            WebViewHolder viewHolder = (WebViewHolder)obj;
            WebViewWrapper webView = viewHolder.webView;
            Logger2 logger2 = Logger2.INSTANCE;
            String content = "UniWebView will load HTML string with base url: " + this.extra;
            logger2.log(3, content);

            logger2.log(1, "Input HTML content: \n" + this.content);
            WebViewSettings settings = webView.settings;
            // The load-state fields are reset before loading, so flags left over from an earlier
            // load do not carry into this one.
            settings.statusCode = 200;
            settings.loading = true;
            settings.failed = false;
            settings.finished = false;
            // A null content loads an empty page instead.
            if (this.content != null) {
               webView.loadDataWithBaseURL(this.extra, this.content, "text/html", "UTF-8", null);
            } else {
               webView.loadDataWithBaseURL(this.extra, "", "text/html", "UTF-8", null);
            }

            return Unit.INSTANCE;
         }
         default: {
            WebViewHolder viewHolder = (WebViewHolder)obj;
            WebViewWrapper webView = viewHolder.webView;
            // A null or empty header name is logged at level 4, and the headers stay unchanged.
            if (StringUtils.isNullOrEmpty(this.content)) {
               Logger2 logger2 = Logger2.INSTANCE;
               String content = "Trying to set null or empty key for header field. Please check you have set correct key.";
               logger2.log(4, content);

               return Unit.INSTANCE;
            } else {
               WebViewSettings settings = webView.settings;
               // A null value removes the header; any other value adds it or replaces the existing
               // one.
               if (this.extra == null) {
                  settings.headers.remove(this.content);
               } else {
                  settings.headers.put(this.content, this.extra);
               }

               return Unit.INSTANCE;
            }
         }
      }
   }
}
