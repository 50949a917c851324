package usecase

/** The same holder as the content list's. */
typealias ExerciseUseCase = ToolsUseCase
