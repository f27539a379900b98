/*
 * Shows HTML text in a dialog's WebView, reading the page through
 * FormulaDataSource.readFiletoString for the given file name. Links starting with mailto: open a
 * mail app chooser instead of loading. Every other link loads in the same view.
 */
package com.velverel.poranka;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Show_Text extends Dialog{
	/**
	 * This field is static, so every Show_Text shares the context of the most recently constructed
	 * one, and the mail handler uses that context.
	 */
	private static Context mContext;
	private WebView webView;
	FormulaDataSource fmd;
	String file;
	
	public Show_Text(Context context, FormulaDataSource fmd, String file) {
		super(context);
        Show_Text.mContext = context;
        this.fmd = fmd;
        this.file  = file;
	}


	@Override
     public void onCreate(Bundle savedInstanceState) {
             setContentView(R.layout.show_text);

             webView = (WebView) findViewById(R.id.webView1);
             webView.setWebViewClient(new WebViewClient() {
     	        @Override
     	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
     	            // The address comes from the link and the subject from app_help_mail;
     	            // returning true keeps the WebView from loading the mailto link itself.
     	            if(url.startsWith("mailto:")) {
     	                MailTo mt = MailTo.parse(url);
     	                Intent i = new Intent(Intent.ACTION_SEND);
     	                i.setType("message/rfc822");
     	                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
     	                i.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_help_mail));
     	                mContext.startActivity(Intent.createChooser(i, "Send feedback ..."));
     	                return true;
     	            } else {
     	                view.loadUrl(url);
     	                return true;
     	            }

     	        }
     	    });
             String html = fmd.readFiletoString(file);
             webView.loadData(html, "text/html; charset=utf-8", "utf-8");

     }

}
