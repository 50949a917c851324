package patientusecases

/** The same use case as the conversation list's. */
typealias GetActivePatientsUseCase = usecases.GetActivePatientsUseCase
