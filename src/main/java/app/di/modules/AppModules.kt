package app.di.modules

import app.feedback.status.FeedbackRepository
import app.feedback.status.FeedbackStatus
import app.feedback.status.FeedbackUseCase
import com.app.viewmodel.FeedbackViewModel
import com.app.viewmodel.StatusViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

// 1. Factory 모듈: ViewModel을 매번 새로 생성
val factoryModule = module {
    // get() resolves from singleModule, so both modules must be loaded together.
    viewModel {
        FeedbackViewModel(
            feedbackUseCase = get()
        )
    }

    // Every StatusViewModel gets the same FeedbackStatus singleton, so its state outlives each
    // ViewModel.
    viewModel {
        StatusViewModel(
            status = get() // FeedbackStatus를 주입받음
        )
    }
}

// 2. Single 모듈: Repository, UseCase, Status를 싱글톤으로
val singleModule = module {
    single { FeedbackRepository() }

    single { FeedbackUseCase(get()) } // get()은 Repository를 주입

    // Uses the same FeedbackRepository instance as FeedbackUseCase.
    single { FeedbackStatus(get()) } // get()은 Repository를 주입
}

// 3. 모든 모듈 묶기
val modules = listOf(
    factoryModule,
    singleModule
)
