package app.plugin

import app.flow.LinkedFlow
import app.result.ResultCallback

/** A share request: [result] gets an error reply; [owner] holds the share handler's manager. */
class ShareCall(val result: ResultCallback, val owner: LinkedFlow)
