/*
 * Relays page-load and link events from a PageWebView to its EndCardView, recording whether
 * loading succeeded in the card's pageLoaded flag and forwarding each event to the card's listener
 * when one is set.
 */
package com.dralafen;

final class EndCardPageListener implements PageWebView.PageListener {

    final EndCardView endCard;

    EndCardPageListener(EndCardView endCard) {
        this.endCard = endCard;
    }

    @Override
    public final void onPageFinished(String url) {
        EndCardView.access$1100(this.endCard);
        this.endCard.pageLoaded = true;
        if (this.endCard.listener != null) {
            this.endCard.listener.onPageFinished(url, this.endCard.pageLoaded);
        }

    }

    @Override
    public final void onLoadError(String error) {
        EndCardView.access$1100(this.endCard);
        // An error is reported through the same onPageFinished callback, with the error text in
        // place of the url and false as the flag.
        this.endCard.pageLoaded = false;
        if (this.endCard.listener != null) {
            this.endCard.listener.onPageFinished(error, this.endCard.pageLoaded);
        }

    }

    @Override
    public final void onUrlClick(String url) {
        if (this.endCard.listener != null) {
            this.endCard.listener.onUrlClick(url);
        }

    }
}
