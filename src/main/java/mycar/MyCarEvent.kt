package mycar

/** Posted on the EventBus when the user's car may have changed, so that screens showing it redraw. */
class MyCarEvent
