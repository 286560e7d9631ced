package app.model

/** The logged-in user as the screens name it: the login stored under "user_login". */
typealias UserInfo = model.UserLoginInfo
