// Library that JsDPL evaluates in its scope before any "=" cell: _app and _utils are bound there.
