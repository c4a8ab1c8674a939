package app.loading

import app.mvp.ChipLifecycle

interface LoadingPresenter : ChipLifecycle<LoadingView>
